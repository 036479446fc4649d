/*
 * Command handler that changes the HTTP method of the REST operation behind the current selection.
 * It reads the target method from a command parameter and builds a convert command through
 * RestApiOperationFactory. It runs that command on the active undo manager, then reselects and
 * reveals the operation in the active operation viewer. Nothing happens unless there is a
 * non-empty selection, an undo manager and a non-blank parameter.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.ApiHandlerUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConvertRestOperationHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
        Optional<UndoManager> undoManager = GloopHandlerUtil.getActiveUndoManager(event);
        String param = event.getParameter("io.toro.coder.gloop.apidesign.ui.commands.RestOperation.method");
        if (!selection.isEmpty() && undoManager.isPresent() && !StringUtils.isBlank(param)) {
            Object firstElement = selection.getFirstElement();
            // Only model properties are handled; any other first element is ignored without
            // feedback.
            if (firstElement instanceof ApiPropertyObservable) {
                OperationObservable operation = RestApiUtil.getRestOperation(firstElement);
                // The parameter is upper-cased before Method.valueOf, so a value such as "post"
                // maps to POST. A name with no matching constant makes valueOf throw
                // IllegalArgumentException.
                PathObservable.Method newMethod = PathObservable.Method.valueOf(param.toUpperCase());
                // Converting to the method the operation already has is skipped, so no command is
                // executed.
                if (operation.getMethod() != newMethod) {
                    undoManager.get()
                            .execute(RestApiOperationFactory.createConvertToOperation(operation, newMethod));

                    // The same operation object is selected again after the conversion, which
                    // keeps it highlighted and scrolled into view in the tree.
                    ApiHandlerUtil.getActiveRestOperationViewer(event).ifPresent(oeprationViewer -> {
                        oeprationViewer.getTreeViewer().setSelection(new StructuredSelection(operation));
                        oeprationViewer.getTreeViewer().reveal(operation);
                    });
                }
            }

        }

        return null;
    }

}
