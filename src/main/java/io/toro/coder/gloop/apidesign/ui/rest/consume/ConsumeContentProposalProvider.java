/*
 * Supplies the single plain "Consume" proposal whenever the targeted property belongs to a REST
 * operation, and passes it to the listener as a one-element list. When the target is the
 * operation's consume list or a direct child of it, the proposal's priority is set to -1 instead
 * of the configured value.
 */
package io.toro.coder.gloop.apidesign.ui.rest.consume;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.DefaultContentProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ConsumeContentProposalProvider extends
		RestApiContentProposalProvider {
	public final static String CATEGORY = "consume";

	/**
	 * The default of 1 is always overwritten by the only constructor.
	 */
	private int priority = 1;

	public ConsumeContentProposalProvider(int priority) {
		this.priority = priority;
	}

	@Override
	public void getProposals(Control control, ISelection selection,
			ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {
		List<DefaultContentProposal> contentProposals = new ArrayList<>();
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			// A local copy is used so the configured priority is not changed by a call that lowers
			// it to -1.
			int tmpPriority = priority;
			if (property instanceof OperationConsumeListObservable
					|| property.getParent() instanceof OperationConsumeListObservable)
				tmpPriority = -1;

			contentProposals.add(new ConsumeContentProposal(CATEGORY,
					tmpPriority, "consume"));
			// The listener is called only when an operation was found, so targets outside an
			// operation get no callback at all.
			proposalListener.accept(contentProposals);
		}
	}
}
