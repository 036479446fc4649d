// Small working replacement of the maker's library: command handler opening the reference of the selection.
package io.toro.coder.integrate.ui.search.reference;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenReferenceHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        ReferenceSearch.openReference(HandlerUtil.getCurrentSelection(event));
        return null;
    }
}
