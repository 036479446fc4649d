/*
 * A command handler for copy and cut in the REST operation view: it gets the RestOperationViewer
 * from the active part and asks it to copy, flagging a cut when the Cut command triggered it.
 */
package io.toro.coder.gloop.apidesign.ui.rest.clipboard;

import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.HandlerUtil;

public class CopyApiPropertyHandler extends AbstractHandler
{

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
        if (activePart != null)
        {
            RestOperationViewer operationViewer = activePart.getAdapter(RestOperationViewer.class);
            if (operationViewer != null)
            {
                // Cut is detected by comparing the command id with the standard workbench Cut id.
                // Any other command bound to this handler copies.
                boolean cut = event.getCommand().getId().equals(ActionFactory.CUT.getCommandId());
                operationViewer.copy(cut);
            }
        }
        // Nothing is returned whether or not a viewer was found.
        return null;
    }

}
