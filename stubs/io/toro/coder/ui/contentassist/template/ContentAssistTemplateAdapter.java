// Small working replacement of the maker's UI library (content assist templates), written from its callers.
package io.toro.coder.ui.contentassist.template;

import io.toro.coder.ui.contentassist.ContentAssistAdapter;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentAssistListener;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;

/**
 * Runs templates step by step: once a template is applied, its next() providers replace the
 * adapter's, its selection is made and the popup reopens with its message; every proposal applied
 * in a step goes back to the template's next(). A template applied inside a step runs first; an
 * empty answer ends a template and, when none is left, restores the original providers.
 */
public class ContentAssistTemplateAdapter implements ContentAssistListener {
    private final ContentAssistAdapter adapter;
    private final Set<? extends ContentProposalProvider> originalProviders;
    private final Deque<TemplateProposal> running = new ArrayDeque<>();

    public ContentAssistTemplateAdapter(ContentAssistAdapter adapter,
            Set<? extends ContentProposalProvider> originalProviders) {
        this.adapter = adapter;
        this.originalProviders = originalProviders;
    }

    @Override
    public void proposalApplied(ContentAssistContext context, ContentProposal proposal, ISelection result) {
        if (proposal instanceof TemplateProposal template) {
            running.push(template);
        } else if (running.isEmpty()) {
            return;
        }
        ContentProposal applied = proposal;
        while (!running.isEmpty()) {
            TemplateProposal template = running.peek();
            Set<ContentProposalProvider> next = template.next(context,
                new LinkedHashSet<>(adapter.getContentProposalProviders()), applied);
            ISelection selection = template.getSelection(context);
            if (selection != null && !selection.isEmpty()) {
                adapter.getControlAdapter().setSelection(selection);
            }
            if (next != null && !next.isEmpty()) {
                adapter.setContentProposalProviders(next);
                String message = template.getMessage();
                context.getControl().getDisplay().asyncExec(() -> {
                    if (!context.getControl().isDisposed()) {
                        adapter.openProposals(message);
                    }
                });
                return;
            }
            applied = running.pop();
        }
        adapter.setContentProposalProviders(originalProviders);
    }

    @Override
    public void proposalsCancelled() {
        running.clear();
        adapter.setContentProposalProviders(originalProviders);
    }
}
