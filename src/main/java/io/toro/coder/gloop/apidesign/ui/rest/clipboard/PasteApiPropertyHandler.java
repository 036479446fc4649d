/*
 * Command handler that hands paste to the RestOperationViewer of the active part.
 */
package io.toro.coder.gloop.apidesign.ui.rest.clipboard;

import io.toro.coder.gloop.apidesign.ui.rest.ApiHandlerUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handles paste: the active part's RestOperationViewer pastes the clipboard.
 */
public class PasteApiPropertyHandler extends AbstractHandler
{

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // When the active part has no such viewer, the command does nothing. Handlers return null
        // when they have no result.
        ApiHandlerUtil.getActiveRestOperationViewer(event).ifPresent(RestOperationViewer::paste);
        return null;
    }
}
