// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public interface ContentProposalProvider {
    /** Hands the proposals for the target to the listener, at once or later from any thread. */
    void getProposals(Control control, ISelection selection, Object target, ContentProposalListener listener);
}
