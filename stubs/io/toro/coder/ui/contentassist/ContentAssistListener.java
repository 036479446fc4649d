// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;

/** Told after a proposal was applied (with the selection it answered, may be null), or when the popup closed unused. */
public interface ContentAssistListener {
    void proposalApplied(ContentAssistContext context, ContentProposal proposal, ISelection result);

    default void proposalsCancelled() {
    }
}
