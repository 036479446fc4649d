/*
 * Adds a new parameter to the REST operation that owns the current selection, as one undoable
 * step, and then opens it for editing. The handler takes the structured selection and the active
 * undo manager from the event and finds the operation that owns the selected property. It builds a
 * parameter for that operation and wraps adding it to the parameter list in an undoable operation.
 * It runs that operation through the undo manager and resolves the parameter against the
 * operation. Last, when an operation viewer is active, it reveals the parameter in that viewer and
 * starts editing it.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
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

public class NewRestOperationParameterHandler extends AbstractHandler {

   @Override
   public Object execute(ExecutionEvent event) throws ExecutionException {
      IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
      Optional<UndoManager> undoManager = GloopHandlerUtil.getActiveUndoManager(event);
      // All three conditions must hold or the handler changes nothing. These are an undo manager,
      // a non-empty selection, and a first element that is an ApiPropertyObservable.
      if (undoManager.isPresent() && !selection.isEmpty() && selection.getFirstElement() instanceof ApiPropertyObservable<?>) {
         OperationObservable operation = RestApiUtil.getRestOperation(selection.getFirstElement());
         OperationParameterObservable operationParameter = RestApiObservableFactory.makeAvailableOperationParameter(operation);
         IUndoableOperation undoOperation = RestApiOperationFactory.createAddOperationParameter(operationParameter, operation.getParameterList());
         // The factory may return null, and then no parameter is added and the viewer is left
         // alone.
         if (undoOperation != null) {
            undoManager.get().execute(undoOperation);
            // Resolution runs only after the undoable add has been executed.
            RestApiObservableFactory.resolveParameter(operationParameter,  operation);
            // The viewer is optional; without one the parameter is still added but is neither
            // revealed nor opened for editing.
            ApiHandlerUtil.getActiveRestOperationViewer(event).ifPresent((operationViewer) -> {
               operationViewer.editElement(operationParameter);
               operationViewer.getTreeViewer().reveal(operationParameter);
            });
         }
      }
      // The command result is null on every path.
      return null;
   }
}
