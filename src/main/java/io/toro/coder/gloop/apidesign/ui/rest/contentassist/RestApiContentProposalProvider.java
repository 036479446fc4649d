/*
 * Adapts the generic provider callback to a typed one. The target is narrowed to
 * ApiPropertyObservable, or passed as null when it is some other type. Subclasses implement the
 * typed getProposals.
 */
package io.toro.coder.gloop.apidesign.ui.rest.contentassist;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public abstract class RestApiContentProposalProvider implements
		ContentProposalProvider {

	@Override
	public void getProposals(Control control, ISelection selection,
			Object target, ContentProposalListener proposalListener) {
		ApiPropertyObservable<?> property = null;
		if (target instanceof ApiPropertyObservable)
			property = (ApiPropertyObservable<?>) target;

		getProposals(control, selection, property, proposalListener);
	}

	/**
	 * Implementations receive null when the target was not an ApiPropertyObservable, so they must
	 * check for null before using the property.
	 */
	protected abstract void getProposals(Control control, ISelection selection,
			ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener);
}
