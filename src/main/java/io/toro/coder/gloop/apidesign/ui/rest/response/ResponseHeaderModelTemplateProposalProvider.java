/*
 * Supplies two fixed response-header proposals: one creates a response model from markup, the
 * other a model reference from markup. Both share this provider's service modifier, resolver,
 * "responseHeader" category and priority. The selected property is not inspected, so the same pair
 * is offered on every request.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.gloop.resolver.GloopResolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ResponseHeaderModelTemplateProposalProvider extends RestApiContentProposalProvider {

	public static final String CATEGORY = "responseHeader";

	private ServiceModifier serviceModifier;
	private GloopResolver resolver;
	private int priority;

	public ResponseHeaderModelTemplateProposalProvider(ServiceModifier serviceModifier, GloopResolver resolver,
			int priority) {
		this.serviceModifier = serviceModifier;
		this.resolver = resolver;
		this.priority = priority;
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {

		// The model-from-markup proposal is inserted first, then the reference variant.
		List<ContentProposal> proposals = new ArrayList<>();

		proposals.add(
				new ResponseModelFromMarkupContentProposal(serviceModifier, resolver, CATEGORY, priority));

		proposals.add(new ResponseModelReferenceFromMarkupContentProposal(serviceModifier, resolver,
				CATEGORY, priority));

		proposalListener.accept(proposals);

	}

}
