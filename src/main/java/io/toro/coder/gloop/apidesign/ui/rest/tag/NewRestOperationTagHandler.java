/*
 * Command handler that adds a tag to the operation tag list in the current selection and opens it
 * for editing. It needs a non-empty selection whose first element is a tag list, plus an active
 * undo manager. Otherwise it does nothing.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.ApiHandlerUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewRestOperationTagHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
		Optional<UndoManager> undoManager = GloopHandlerUtil.getActiveUndoManager(event);
		if (!selection.isEmpty() && (selection.getFirstElement() instanceof OperationTagListObservable) && undoManager.isPresent()) {
			OperationTagListObservable operationTagList = (OperationTagListObservable) selection.getFirstElement();
			// The new tag is always named "tag", and there is no check for an existing tag of that
			// name.
			ApiPropertyObservable<String> tag = RestApiObservableFactory.makeModel(operationTagList, "tag");
			// Running the add through the undo manager makes the step undoable. The editor opens
			// only if an operation viewer is active.
			undoManager.get().execute(RestApiOperationFactory.createAddOperationTag(tag, operationTagList));
			ApiHandlerUtil.getActiveRestOperationViewer(event).ifPresent(operationViewer -> operationViewer.editElement(tag));
		}

		return null;
	}

}
