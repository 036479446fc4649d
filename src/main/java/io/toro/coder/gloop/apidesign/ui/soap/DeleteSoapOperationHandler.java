/*
 * Removes the selected SOAP operations from the API in the active editor as a single undoable
 * batch. Nothing happens when the editor's API is not a SOAP API or the first selected element is
 * not an operation.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteSoapOperationHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
    ApiObservable<?> apiObservable = editorPart.getAdapter(ApiObservable.class);

    if (!(apiObservable instanceof SoapApiObservable)) {
      return null;
    }

    UndoManager undoManager = editorPart.getAdapter(UndoManager.class);

    IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
    // Only the first element is checked; the whole selection list is then handed on as the
    // operations to delete.
    if (selection.getFirstElement() instanceof SoapOperation) {
      undoManager.execute(SoapApiOperationFactory.createDeleteOperations(
          (List<SoapOperation>) selection.toList(), ((SoapApiObservable) apiObservable).getOperations
              ()));
    }

    return null;
  }
}
