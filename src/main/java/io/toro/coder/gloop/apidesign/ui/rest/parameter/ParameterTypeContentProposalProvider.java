/*
 * Offers every parameter kind as a proposal, whatever the selection or property.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.gloop.api.rest.OperationParameterType;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ParameterTypeContentProposalProvider extends RestApiContentProposalProvider {
	/**
	 * Built once in the constructor, one proposal per enum constant in declaration order; the same
	 * list is handed out on every request.
	 */
	private List<ContentProposal> proposals;

	public ParameterTypeContentProposalProvider(int priority) {
		this.proposals = Stream.of(OperationParameterType.values()).map(parameterType -> new ParameterTypeContentProposal(parameterType, ParameterObjectContentProposalProvider.CATEGORY, priority)).collect(Collectors.toList());
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property, ContentProposalListener proposalListener) {
		proposalListener.accept(proposals);
	}
}
