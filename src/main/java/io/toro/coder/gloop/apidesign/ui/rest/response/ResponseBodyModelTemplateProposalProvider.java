/*
 * Supplies the content-assist choices for building a response body from markup. There are two of
 * them, one creating a model and one creating a model reference. Both share this provider's
 * service modifier, resolver, category and priority.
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

public class ResponseBodyModelTemplateProposalProvider extends RestApiContentProposalProvider {
	public static final String CATEGORY = "responseBody";

	private ServiceModifier serviceModifier;

	private GloopResolver resolver;

	private int priority;

	/**
	 * The three arguments are stored as given and passed unchanged to each proposal that this
	 * provider creates.
	 */
	public ResponseBodyModelTemplateProposalProvider(ServiceModifier serviceModifier, GloopResolver resolver, int priority) {
		this.serviceModifier = serviceModifier;
		this.resolver = resolver;
		this.priority = priority;
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {
		// New proposal instances are built on every call, and both are handed to the listener
		// together in a single accept call.
		List<ContentProposal> proposals = new ArrayList<ContentProposal>();
		proposals.add(new ResponseModelFromMarkupContentProposal(serviceModifier, resolver, CATEGORY, priority));
		proposals.add(new ResponseModelReferenceFromMarkupContentProposal(serviceModifier, resolver, CATEGORY, priority));
		proposalListener.accept(proposals);
	}

}
