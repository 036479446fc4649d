/*
 * Forwards the paste command to the SoapOperationViewer adapted from the active workbench part.
 * When there is no active part, or it offers no such viewer, the command does nothing; execute
 * returns null in every case.
 */
package io.toro.coder.gloop.apidesign.ui.soap.handler;

import io.toro.coder.gloop.apidesign.ui.soap.SoapOperationViewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class PasteSoapOperationHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
    SoapOperationViewer adapter = null;
    if (activePart != null) {
      adapter = activePart.getAdapter(SoapOperationViewer.class);
      if (adapter != null) {
        adapter.paste();
      }
    }

    return null;
  }

}
