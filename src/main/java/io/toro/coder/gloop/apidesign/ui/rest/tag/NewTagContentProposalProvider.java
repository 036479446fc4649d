/*
 * Supplies the single New Tag proposal, with category "tag" and the given priority, when the
 * property is an operation's tag list.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposalListener;

import java.util.Collections;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

class NewTagContentProposalProvider extends RestApiContentProposalProvider {

	private int priority = 1;

	public NewTagContentProposalProvider(int priority) {
		this.priority = priority;
	}

	@Override
	public void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {

		// For any other property the listener is never called, unlike the global-tag provider,
		// which always reports a list.
		if (property instanceof OperationTagListObservable) {
			proposalListener.accept(Collections.singletonList(new NewTagContentProposal("tag", priority)));
		}
	}


}
