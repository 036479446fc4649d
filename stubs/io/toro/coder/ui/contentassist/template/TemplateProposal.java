// Small working replacement of the maker's UI library (content assist templates), written from its callers.
package io.toro.coder.ui.contentassist.template;

import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;

/**
 * A proposal that goes on in steps: after it (or a proposal of one of its steps) is applied, next
 * answers the providers of the following step; an empty set ends it. Instances are single-use.
 */
public interface TemplateProposal extends ContentProposal {
    Set<ContentProposalProvider> next(ContentAssistContext context, Set<ContentProposalProvider> providers,
            ContentProposal applied);

    /** What to select for the current step, or null. */
    ISelection getSelection(ContentAssistContext context);

    /** The prompt of the current step. */
    String getMessage();
}
