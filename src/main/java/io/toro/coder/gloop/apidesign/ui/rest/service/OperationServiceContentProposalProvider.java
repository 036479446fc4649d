/*
 * Supplies service proposals for the REST editor by reusing the Gloop invoke proposal provider.
 * The inherited proposals are kept only when the target is an operation's service property. They
 * are then limited to invoke proposals and wrapped as OperationServiceContentProposal under the
 * "service" category; any other target yields an empty list.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.invoke.InvokeContentProposal;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.invoke.InvokeGloopContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposal;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class OperationServiceContentProposalProvider extends InvokeGloopContentProposalProvider {
	
	public static final String CATEGORY = "service";
	
	/**
	 * Kept here as well as passed to super, because each wrapped proposal is given it directly.
	 */
	private int priority = 1;
	
	public OperationServiceContentProposalProvider(GloopResourceMetadataCache metadataCache, String integrateInstanceName, int priority) {
		super(metadataCache, integrateInstanceName, priority);
		this.priority = priority;
	}

	@Override
	protected List<ContentProposal> makeProposals(Control control, ISelection selection, Object target) {
		
		if (target instanceof OperationServiceObservable) {
				
			// Proposals that are not InvokeContentProposal are dropped, since the wrapper needs a
			// delegate whose metadata it can set as the service.
			return super.makeProposals(control, selection, target).stream()
					.filter(InvokeContentProposal.class::isInstance)
					.map(proposal -> new OperationServiceContentProposal((InvokeContentProposal<?>)proposal, CATEGORY, priority))
					.collect(Collectors.toList());
			
		} else {
			return Collections.emptyList();
		}
	}
	

}
