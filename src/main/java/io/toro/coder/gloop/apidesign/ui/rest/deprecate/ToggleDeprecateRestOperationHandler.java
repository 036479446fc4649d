/*
 * Toggles the deprecated flag on the REST operations behind the current selection, as one undoable
 * step. It reads the structured selection and the active undo manager from the command event. It
 * then narrows the selected items to API properties and maps each one to its owning REST
 * operation. Finally it runs a factory-built toggle operation through the undo manager.
 */
package io.toro.coder.gloop.apidesign.ui.rest.deprecate;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class ToggleDeprecateRestOperationHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
    Optional<UndoManager> undoManager = GloopHandlerUtil.getActiveUndoManager(event);

    // Without a selection or an active undo manager there is nothing to act on; null is the
    // handler's result on every path.
    if (selection.isEmpty() || !undoManager.isPresent()) {
      return null;
    }

    List<?> selectedValues = selection.toList();
    List<ApiPropertyObservable<?>> apiPropertyObservables = RestApiUtil.filterAndCastByApiProperty(selectedValues);
    // Properties that resolve to no REST operation come back as null and are dropped, so only real
    // operations reach the toggle.
    List<OperationObservable> operationObservables = RestApiUtil.filterByFirstParent(apiPropertyObservables).stream()
        .map(RestApiUtil::getRestOperation)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());

    // Running through the undo manager makes the toggle undoable; an empty operation list is still
    // passed on when nothing resolved.
    undoManager.get().execute(RestApiOperationFactory.createToggleOperationDeprecated(operationObservables));
    return null;
  }
}
