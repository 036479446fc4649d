/*
 * Command handler that expands every node of the REST operation viewer found from the event, doing
 * nothing when none is found.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RestOperationViewerExpandAllHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ApiHandlerUtil.getActiveRestOperationViewer(event).ifPresent(RestOperationViewer::expandAll);
		return null;
	}
}
