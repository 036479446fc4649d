/*
 * Supplies one parameter template for a property that belongs to a REST operation, and none
 * otherwise. The template gets priority 0 when the property or its parent is exactly a parameter
 * or parameter list class. In every other case it gets the configured priority; for example, with
 * priority 5 a plain parameter yields 0.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterListObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiTemplateProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ParameterTemplateProposalProvider extends RestApiTemplateProposalProvider {
	private int priority = 1;

	private RestOperationViewer operationViewer;

	public ParameterTemplateProposalProvider(RestOperationViewer operationViewer, int priority) {
		this.operationViewer = operationViewer;
		this.priority = priority;
	}

	@Override
	protected List<TemplateProposal> makeTemplates(Control control, ISelection selection, ApiPropertyObservable<?> property) {
		List<TemplateProposal> templateProposals = new ArrayList<>();
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			int tmpPriority = priority;
			// Exact class checks, not instanceof, so subclasses keep the configured priority.
			// getParent() is called only when the first two checks fail, and the property must
			// have a parent by then.
			if (property.getClass() == OperationParameterObservable.class ||
					property.getClass() == OperationParameterListObservable.class ||
					property.getParent().getClass() == OperationParameterObservable.class ||
					property.getParent().getClass() == OperationParameterListObservable.class)
				tmpPriority = 0;
			templateProposals.add(new ParameterGloopPropertyTemplateProposal(operationViewer, ParameterObjectContentProposalProvider.CATEGORY, tmpPriority));
		}
		return templateProposals;
	}
}
