/*
 * Finds the RestOperationViewer adapted from the part active when a command runs, giving an empty
 * Optional if no part is active or the part offers none.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import java.util.Optional;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class ApiHandlerUtil {

  public static Optional<RestOperationViewer> getActiveRestOperationViewer(ExecutionEvent event) {
    IWorkbenchPart part = HandlerUtil.getActivePart(event);
    if (part == null) return Optional.empty();
    return Optional.ofNullable(part.getAdapter(RestOperationViewer.class));
  }
}
