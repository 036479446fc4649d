/*
 * Restricts the inherited media-type proposals to the produce context. Proposals are delegated to
 * the parent only when the property is the produce list or a direct child of it, and the produce
 * image and category are passed up.
 */
package io.toro.coder.gloop.apidesign.ui.rest.produce;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.MediaTypeContentProposalProvider;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentProposalListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ProduceMediaTypeContentProposalProvider extends MediaTypeContentProposalProvider {

	public ProduceMediaTypeContentProposalProvider(int priority) {
		super(Images.REST_PRODUCES, priority, ProduceContentProposalProvider.CATEGORY);
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property, ContentProposalListener proposalListener) {
		// Since && binds tighter than ||, a null property fails both tests, and no proposals are
		// produced for it.
		if (property instanceof OperationProduceListObservable || property != null && property.getParent() instanceof OperationProduceListObservable) {
			super.getProposals(control, selection, property, proposalListener);
		}
	}

}
