// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;

/** Tells content assist what it works on in a control, and selects what a proposal produced. */
public interface ContentAssistControlAdapter {
    Object getTarget();

    ISelection getSelection();

    void setSelection(ISelection selection);
}
