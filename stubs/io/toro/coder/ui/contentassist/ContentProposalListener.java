// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import java.util.List;

@FunctionalInterface
public interface ContentProposalListener {
    /** Receives a list of ContentProposal. */
    @SuppressWarnings("rawtypes")
    void accept(List proposals);
}
