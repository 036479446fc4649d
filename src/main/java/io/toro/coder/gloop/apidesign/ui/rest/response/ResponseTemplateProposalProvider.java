/*
 * Provides the single "Response" template whenever the property lies inside a REST operation, and
 * an empty list otherwise.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseListObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiTemplateProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ResponseTemplateProposalProvider extends RestApiTemplateProposalProvider {
	
	private int priority = 1;
	private RestOperationViewer operationViewer;

	public ResponseTemplateProposalProvider(RestOperationViewer operationViewer, int priority) {
		this.operationViewer = operationViewer;
		this.priority = priority;
	}

	@Override
	protected List<TemplateProposal> makeTemplates(Control control, ISelection selection, ApiPropertyObservable<?> property) {
		List<TemplateProposal> templateProposals = new ArrayList<>();
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			// The proposal uses the constructor's priority, except when the response list itself
			// is selected, where it drops to -1. For example, with priority 5 it gets 5 on an
			// operation field but -1 on the response list.
			int tmpPriority = priority;
			if (property instanceof OperationResponseListObservable) {
				tmpPriority = -1;
			}
			// Created with category "response".
			templateProposals.add(new ResponseTemplateProposal(operationViewer, "response", tmpPriority));
		}
		return templateProposals;
	}

}
