// Small working replacement of the maker's help library: F1 help that follows a viewer's selection.
package io.toro.coder.help.provider;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

public abstract class AbstractStructuredSelectionContextProvider
        implements IContextProvider, StructuredSelectionContextProvider {
    protected final StructuredViewer viewer;
    /** Used when the selection yields no id. */
    protected String defaultContextId;

    protected AbstractStructuredSelectionContextProvider(StructuredViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public int getContextChangeMask() {
        return SELECTION;
    }

    @Override
    public IContext getContext(Object target) {
        IStructuredSelection selection = viewer.getStructuredSelection();
        String id = getContextId(selection.getFirstElement(), selection);
        id = id != null ? id : defaultContextId;
        return id == null ? null : HelpSystem.getContext(id);
    }

    @Override
    public String getSearchExpression(Object target) {
        return null;
    }
}
