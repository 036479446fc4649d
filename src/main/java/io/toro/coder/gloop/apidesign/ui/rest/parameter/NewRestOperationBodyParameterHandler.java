/*
 * Command handler that starts editing the body parameter of the operation behind the first
 * selected element in the active REST operation viewer.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.ApiHandlerUtil;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the body parameter of the selected rest operation for editing.
 */
public class NewRestOperationBodyParameterHandler extends AbstractHandler {
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
        Optional<UndoManager> undoManager = GloopHandlerUtil.getActiveUndoManager(event);
        
        // Stops unless there is a selection, its first element is an API property and an undo
        // manager is active.
        if (selection.isEmpty() || !(selection.getFirstElement() instanceof ApiPropertyObservable) || !undoManager.isPresent()) {
            return null;
        }
        
        OperationObservable operation = RestApiUtil.getRestOperation(selection.getFirstElement());
        
        // Skips operations that cannot carry a body, and does nothing if there is no active
        // operation viewer.
        if (operation != null && RestApiUtil.canBodyParameter(operation)) {
            ApiHandlerUtil.getActiveRestOperationViewer(event)
                .ifPresent(operationViewer -> {
                    operationViewer.editElement(operation.getBodyParameterObservable());
                });
        }
        
        // Always returns null, as handlers with no result do.
        return null;
    }
}
