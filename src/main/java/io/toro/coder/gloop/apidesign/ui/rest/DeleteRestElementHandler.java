/*
 * Deletes the selected API properties as a single undoable step. The raw selection is narrowed to
 * ApiPropertyObservable elements and then through RestApiUtil.filterByFirstParent. Each remaining
 * element gets its own delete operation, and all of them go into one batch run by the active undo
 * manager, so one undo restores them together.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteRestElementHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
    // Nothing happens for an empty selection or when no undo manager is active.
    if (!selection.isEmpty()) {
      GloopHandlerUtil.getActiveUndoManager(event)
          .ifPresent(undoManager -> {
            List<ApiPropertyObservable<?>> apiProperties =
                RestApiUtil.filterAndCastByApiProperty(Arrays.asList(selection.toArray()));
            List<ApiPropertyObservable<?>> filteredElements =
                RestApiUtil.filterByFirstParent(apiProperties);
            // If filtering leaves nothing, no batch is run, so no empty entry lands in the undo
            // history.
            if (!filteredElements.isEmpty()) {
              BatchOperation.BatchOperationBuilder undoOperationBuilder =
                  new BatchOperation.BatchOperationBuilder("Delete API Property");
              filteredElements.forEach(e -> {
                undoOperationBuilder.addOperation(RestApiOperationFactory.createDelete(e));
              });
              undoManager.execute(undoOperationBuilder.build());
            }
          });
    }
    return null;
  }
}
