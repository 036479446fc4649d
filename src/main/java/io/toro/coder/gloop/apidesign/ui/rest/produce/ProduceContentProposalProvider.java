/*
 * Offers the single "Produce" proposal whenever the property belongs to a REST operation. It
 * lowers the proposal's priority to -1 when the cursor is already on the produce list or one of
 * its items. The listener is not called at all when no operation is found.
 */
package io.toro.coder.gloop.apidesign.ui.rest.produce;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.DefaultContentProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ProduceContentProposalProvider extends RestApiContentProposalProvider {
	public static final String CATEGORY = "produce";
	/**
	 * The default value of 1 is always overwritten by the constructor.
	 */
	private int priority = 1;

	public ProduceContentProposalProvider(int priority) {
		this.priority = priority;
	}

	@Override
	public void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property, ContentProposalListener proposalListener) {
		List<DefaultContentProposal> contentProposals = new ArrayList<>();
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			int tmpPriority = priority;
			// Inside the produce list or on one of its direct children, the proposal gets priority
			// -1 instead of the configured value.
			if (property instanceof OperationProduceListObservable || property.getParent() instanceof OperationProduceListObservable) {
				tmpPriority = -1;
			}
			// The category constant serves as both the category and the sort key.
			contentProposals.add(new ProduceContentProposal(CATEGORY, tmpPriority, ProduceContentProposalProvider.CATEGORY));
			proposalListener.accept(contentProposals);
		}
	}

}
