/*
 * Works like the consume handler, but for an operation's produce list. It acts only when the first
 * selected element is such a list and an active undo manager exists. It adds a factory-made
 * produce entry through an undoable operation, then starts editing that entry in the active
 * operation viewer.
 */
package io.toro.coder.gloop.apidesign.ui.rest.mediatype;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.ApiHandlerUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Adds an available produce media type to the selected operation and starts editing it.
 *
 */
public class NewRestOperationProduceHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
    	Optional<UndoManager> undoManager = GloopHandlerUtil.getActiveUndoManager(event);
		if (!selection.isEmpty() && (selection.getFirstElement() instanceof OperationProduceListObservable) && undoManager.isPresent()) {
			OperationProduceListObservable operationProduceList = (OperationProduceListObservable)selection.getFirstElement();
			ApiPropertyObservable<String> produce = RestApiObservableFactory.makeAvailableProduce(operationProduceList); 
			// A null entry from the factory ends the command with no change.
			if (produce != null) {
				IUndoableOperation undoOperation = RestApiOperationFactory.createAddProduce(produce, operationProduceList);
				if (undoOperation != null) {
					// The undo manager executes the addition before editing starts, so the viewer
					// edits an entry already in the list, and the addition can be undone.
					undoManager.get().execute(undoOperation);
					ApiHandlerUtil.getActiveRestOperationViewer(event).ifPresent(operationViewer ->  {
						operationViewer.editElement(produce);
					});
				}
			}
		}
		// The handler always returns null.
		return null;
	}

}
