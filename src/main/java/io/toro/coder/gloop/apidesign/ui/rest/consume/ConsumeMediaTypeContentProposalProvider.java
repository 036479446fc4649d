/*
 * Narrows the generic media-type proposals to consumes. It passes the consumes image and the
 * "consume" key to the parent provider. It delegates only when the target is an operation consume
 * list or a direct child of one.
 */
package io.toro.coder.gloop.apidesign.ui.rest.consume;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.MediaTypeContentProposalProvider;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentProposalListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ConsumeMediaTypeContentProposalProvider extends
		MediaTypeContentProposalProvider {

	public ConsumeMediaTypeContentProposalProvider(int priority) {
		super(Images.REST_CONSUMES, priority, "consume");
	}

	@Override
	protected void getProposals(Control control, ISelection selection,
			ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {
		// A null property yields no proposals, and the null check keeps getParent from being
		// called on null.
		if (property instanceof OperationConsumeListObservable
				|| (property != null && property.getParent() instanceof OperationConsumeListObservable)) {
			super.getProposals(control, selection, property, proposalListener);
		}
	}

}
