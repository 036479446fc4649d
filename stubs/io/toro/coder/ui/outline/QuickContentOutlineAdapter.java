// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.outline;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;

/** What an editor shows in its quick outline popup. */
public interface QuickContentOutlineAdapter {
    /** Fills the popup; the outline runs close when the user has picked an element. */
    void createContentOutline(Composite parent, ISelection selection, Runnable close);

    String getInfoText(ISelection selection);
}
