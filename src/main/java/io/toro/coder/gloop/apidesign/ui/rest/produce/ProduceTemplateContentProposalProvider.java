/*
 * Builds the template proposals for adding a produce with a chosen media type. It returns one
 * template when the property belongs to a REST operation and an empty list otherwise. Priority
 * drops to -1 inside the produce list or on its direct children, matching the plain produce
 * provider.
 */
package io.toro.coder.gloop.apidesign.ui.rest.produce;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiTemplateProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ProduceTemplateContentProposalProvider extends RestApiTemplateProposalProvider {
	private int priority;

	public ProduceTemplateContentProposalProvider(int priority) {
		this.priority = priority;
	}

	@Override
	protected List<TemplateProposal> makeTemplates(Control control, ISelection selection, ApiPropertyObservable<?> property) {
		List<TemplateProposal> templateProposals = new ArrayList<>();
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			int tmpPriority = priority;
			// The && binds tighter than ||, so a null property skips the parent test and keeps the
			// configured priority.
			if (property instanceof OperationProduceListObservable || property != null && property.getParent() instanceof OperationProduceListObservable) {
				tmpPriority = -1;
			}
			// The shared produce category groups this template with the plain produce proposal.
			templateProposals.add(new ProduceTemplateContentProposal(tmpPriority, ProduceContentProposalProvider.CATEGORY));
		}
		return templateProposals;
	}

}
