/*
 * Serves both the copy and the cut command for SOAP operations. It tells the two apart by command
 * id and forwards to the SoapOperationViewer adapted from the active part; with no part, or no
 * viewer from it, the command does nothing.
 */
package io.toro.coder.gloop.apidesign.ui.soap.handler;

import com.google.common.base.Objects;

import io.toro.coder.gloop.apidesign.ui.soap.SoapOperationViewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CopySoapOperationHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    String id = event.getCommand().getId();
    // Every command id other than the workbench cut id is treated as a copy.
    final boolean cut = Objects.equal(id, IWorkbenchCommandConstants.EDIT_CUT);

    IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
    SoapOperationViewer adapter = null;
    if (activePart != null) {
      adapter = activePart.getAdapter(SoapOperationViewer.class);
      if (adapter != null) {
        adapter.copy(cut);
      }
    }

    return null;
  }

}
