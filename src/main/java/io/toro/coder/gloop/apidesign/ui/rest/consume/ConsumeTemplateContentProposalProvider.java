/*
 * Builds the templates for "Consume with media type". It returns one template when the targeted
 * property belongs to a REST operation and an empty list otherwise. Like the plain consume
 * provider, it lowers the priority to -1 when the target is the consume list or a direct child of
 * it.
 */
package io.toro.coder.gloop.apidesign.ui.rest.consume;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiTemplateProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ConsumeTemplateContentProposalProvider extends
		RestApiTemplateProposalProvider {
	private int priority;

	public ConsumeTemplateContentProposalProvider(int priority) {
		this.priority = priority;
	}

	@Override
	protected List<TemplateProposal> makeTemplates(Control control,
			ISelection selection, ApiPropertyObservable<?> property) {
		List<TemplateProposal> templateProposals = new ArrayList<>();
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			// A local copy keeps the configured priority unchanged between calls.
			int tmpPriority = priority;
			if (property instanceof OperationConsumeListObservable
					|| (property != null && property.getParent() instanceof OperationConsumeListObservable))
				tmpPriority = -1;
			templateProposals
					.add(new ConsumeTemplateContentProposal(tmpPriority,
							"consume"));
		}
		// A new list is returned on every call, and it is empty when no operation was found.
		return templateProposals;
	}

}
