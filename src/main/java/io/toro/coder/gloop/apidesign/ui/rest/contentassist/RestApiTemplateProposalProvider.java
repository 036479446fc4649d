/*
 * Narrows the target of template providers in the same way. Objects that are not
 * ApiPropertyObservable become null before the typed makeTemplates is called.
 */
package io.toro.coder.gloop.apidesign.ui.rest.contentassist;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.ui.contentassist.template.TemplateProposal;
import io.toro.coder.ui.contentassist.template.TemplateProposalProvider;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public abstract class RestApiTemplateProposalProvider extends
		TemplateProposalProvider {

	@Override
	protected List<TemplateProposal> makeTemplates(Control control,
			ISelection selection, Object target) {
		ApiPropertyObservable<?> property = null;
		if (target instanceof ApiPropertyObservable)
			property = (ApiPropertyObservable<?>) target;

		return makeTemplates(control, selection, property);
	}

	/**
	 * By default this returns an immutable empty list, so a subclass that does not override it
	 * contributes no templates.
	 */
	protected List<TemplateProposal> makeTemplates(Control control,
			ISelection selection, ApiPropertyObservable<?> property) {
		return Collections.emptyList();
	}

}
