/*
 * Toggles the enabled state of the REST operations in the current selection as a single undoable
 * step. The selected elements are passed to RestApiUtil.getOperations. One toggle operation is
 * queued for each operation it returns, and the whole batch is handed to the active undo manager.
 * When no undo manager is active, nothing is changed.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.xtext.xbase.lib.Conversions;

public class ToggleEnabledRestOperationHandler extends AbstractHandler {

  public Object execute(final ExecutionEvent event) throws ExecutionException {
    // The batch is built inside this consumer, so the selection is only read when an undo manager
    // is present.
    final Consumer<UndoManager> _function = (UndoManager undoManager) -> {
      // All toggles share one batch, so a single undo reverts every toggled operation together.
      final BatchOperation.BatchOperationBuilder batchOperations = new BatchOperation.BatchOperationBuilder("Toggle Enable Operation");
      List _doWrapArray = (List) Conversions.doWrapArray(HandlerUtil.getCurrentStructuredSelection(event).toArray());
      final Consumer<OperationObservable> _function_1 = (OperationObservable operation) -> {
        batchOperations.addOperation(RestApiOperationFactory.createToggleOperationEnabled(operation));
      };
      RestApiUtil.getOperations(_doWrapArray).forEach(_function_1);
      // This runs once, after all toggles are queued. It runs even when no operations were found,
      // in which case the batch is empty.
      undoManager.execute(batchOperations.build());
    };
    GloopHandlerUtil.getActiveUndoManager(event).ifPresent(_function);
    return null;
  }
}
