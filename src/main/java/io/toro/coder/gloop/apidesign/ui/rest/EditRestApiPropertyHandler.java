/*
 * Edits the first selected element in the REST operation viewer of the active editor; the public
 * static method lets any selection be edited the same way without going through the command.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.ui.util.WorkbenchUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class EditRestApiPropertyHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
    editRestApiProperty(selection);
    return null;
  }

  public static void editRestApiProperty(IStructuredSelection selection) {
    WorkbenchUtil.getActiveEditor().ifPresent(editor -> {
      RestOperationViewer operationViewer =
          editor.getAdapter(RestOperationViewer.class);
      // Does nothing if the active editor has no such viewer or the selection is empty; with
      // several elements selected, only the first is edited.
      if (operationViewer != null && !selection.isEmpty()) {
        operationViewer.editElement(selection.getFirstElement());
      }
    });
  }
}
