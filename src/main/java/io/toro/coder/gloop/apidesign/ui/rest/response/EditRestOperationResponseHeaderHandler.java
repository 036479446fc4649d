/*
 * Puts the headers cell of a selected operation response into edit mode in the active REST
 * operation viewer. It accepts either the response itself or a field property whose source is a
 * response. It does nothing if the selection is empty, no undo manager is active, the first
 * element is of any other type, or no operation viewer is active.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.ui.rest.ApiHandlerUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Edit the reference of the headers model in an {@link OperationResponseObservable}.
 */
public class EditRestOperationResponseHeaderHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
		Optional<UndoManager> undoManager = GloopHandlerUtil.getActiveUndoManager(event);

		// An active undo manager is a precondition here, even though the edit itself is started
		// through the viewer.
		if (selection.isEmpty() || !undoManager.isPresent()) {
			return null;
		}

		// check if the user has selected OperationResponseObservable
		Object firstElement = selection.getFirstElement();
		OperationResponseObservable response = null;
		// A selected field property of a response is mapped back to its owning response, so
		// selecting any of that response's cells gives the same result as selecting the response.
		if (firstElement instanceof ApiFieldPropertyObservable
				&& ((ApiFieldPropertyObservable<?>)firstElement).getSource() instanceof OperationResponseObservable) {
			response = (OperationResponseObservable) ((ApiFieldPropertyObservable<?>)firstElement).getSource();
		} else if (firstElement instanceof OperationResponseObservable) {
			response = (OperationResponseObservable)selection.getFirstElement();
		}

		// Any other kind of first element leaves the response null, and the command then has no
		// effect.
		if (response != null) {
			// open cell editor for header model
			Optional<RestOperationViewer> operationViewer = ApiHandlerUtil.getActiveRestOperationViewer(event);
			if (operationViewer.isPresent()) {
				// Editing starts on the headers property, not on whichever cell was selected.
				operationViewer.get().editElement(response.getHeadersProperty());
			}
		}
		return null;
	}

}
