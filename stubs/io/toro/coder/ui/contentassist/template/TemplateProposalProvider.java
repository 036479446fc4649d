// Small working replacement of the maker's UI library (content assist templates), written from its callers.
package io.toro.coder.ui.contentassist.template;

import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

/** A provider whose proposals are fresh templates made for each request. */
public abstract class TemplateProposalProvider implements ContentProposalProvider {
    @Override
    public void getProposals(Control control, ISelection selection, Object target, ContentProposalListener listener) {
        listener.accept(makeTemplates(control, selection, target));
    }

    protected abstract List<TemplateProposal> makeTemplates(Control control, ISelection selection, Object target);
}
