/*
 * Offers one proposal for each tag in a given list that the selected operation's tag list does not
 * hold yet. Each proposal uses the category "tag" and the priority shared by the provider.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.gloop.api.rest.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

class GlobalTagContentProposalProvider extends RestApiContentProposalProvider {

	private int priority;

	private List<Tag> tags;

	public GlobalTagContentProposalProvider(List<Tag> tags, int priority) {
		this.priority = priority;
		this.tags = tags;
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {

		List<ContentProposal> proposals = new ArrayList<>();
		if (property instanceof OperationTagListObservable) {
			OperationTagListObservable tagList = (OperationTagListObservable) property;
			for (Tag tag : tags) {
				// Matching is by exact name. With tags pets and store and an operation that
				// already holds pets, only store is proposed.
				if (tagList.getList().stream().noneMatch(tagProperty -> Objects.equals(tagProperty.getModel(), tag.getName()))) {
					proposals.add(makeProposal(tag));
				}
			}
		}

		// The listener is called even when the property is not a tag list, and then it gets an
		// empty list.
		proposalListener.accept(proposals);

	}

	private ContentProposal makeProposal(Tag tag) {
		return new GlobalTagContentProposal(tag, "tag", priority);
	}

}
