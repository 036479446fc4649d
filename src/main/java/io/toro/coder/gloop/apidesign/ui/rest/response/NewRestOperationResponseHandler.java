/*
 * Command handler and shared entry point for adding a response to a REST operation. execute
 * requires an active undo manager and a selected ApiPropertyObservable. It resolves the operation
 * that owns the selection and calls createResponse, or reports an error status when no operation
 * is found. createResponse opens NewOperationResponseDialog over the active editor. If the user
 * confirms, it runs an undoable add-response operation through the editor's RestOperationViewer
 * and then selects and reveals the new response.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;
import io.toro.coder.ui.util.WorkbenchUtil;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Handler to create a new {@link OperationResponseObservable} to selected {@link OperationObservable}.
 */
public class NewRestOperationResponseHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Optional<UndoManager> undoManager = GloopHandlerUtil.getActiveUndoManager(event);
		IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);

		// The event's undo manager is only checked for presence; the add itself later runs through
		// the viewer's undo manager.
		if (undoManager.isPresent() && !selection.isEmpty() && selection.getFirstElement() instanceof ApiPropertyObservable) {
			OperationObservable operation = RestApiUtil.getRestOperation(selection.getFirstElement());
			if (operation != null) {
				createResponse(operation);
			} else {
				StatusManager.getManager().handle(new Status(Status.ERROR,
						"io.toro.coder.gloop.apidesign.ui", "Failed to find operation from problem"),
						StatusManager.LOG | StatusManager.SHOW);
			}
		}

		return null;
	}

	/**
	 * Static so that the quick-fix resolution can reuse it; nothing happens when no editor is
	 * active.
	 */
	public static void createResponse(OperationObservable operation) {
		WorkbenchUtil.getActiveEditor().ifPresent(editor -> {
			NewOperationResponseDialog dialog = new NewOperationResponseDialog(editor.getSite().getShell(),
					operation.getResponses(), operation);
			// The response is added only when the dialog ends with OK, since getResult returns an
			// unfilled response after a cancel.
			if (dialog.open() == Window.OK) {
				RestOperationViewer operationViewer = editor.getAdapter(RestOperationViewer.class);
				OperationResponseObservable response = dialog.getResult();
				// Running the add as an operation through the undo manager makes it undoable; it
				// inserts into the operation's response list.
				operationViewer.getUndoManager().execute(RestApiOperationFactory.createAddOperationResponse(response, operation.getResponseList()));
				// The selection and reveal happen after the add, so the new response already
				// exists in the tree when it is selected.
				operationViewer.getTreeViewer().setSelection(new StructuredSelection(response));
				operationViewer.getTreeViewer().reveal(response);
			}
		});
	}

}
