/*
 * Runs the first step of the "Response" template. apply selects the operation's response list, and
 * the first call to next hands over to a status provider. That provider is forced to offer HTTP
 * status proposals, and each status proposal then carries the template on. After that step, next
 * returns nothing.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ResponseTemplateProposal extends RestApiContentProposal implements TemplateProposal {
	
	/**
	 * Shown as the proposal's description text.
	 */
	private static final String INFO = "An object to hold responses that can be used across operations. \n"
			+ "This property does not define global responses for all operations.";
	private Step currentStep = Step.INIT;
	private RestOperationViewer operationViewer;
	
	public ResponseTemplateProposal(RestOperationViewer operationViewer, String category, int priority) {
		// "Response" is the visible label, and "response" is used for both filtering and
		// replacement.
		super("Response", CoderUIPlugin.getImage(Images.REST_RESPONSES), INFO, "response", category, priority, "response");
		this.operationViewer = operationViewer;
	}

	@Override
	public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
		// Returns null when the property is not inside a REST operation.
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			return new StructuredSelection(operation.getResponseList());
		}
		return null;
	}

	@Override
	public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext,
			Set<ContentProposalProvider> proposalProviders, ContentProposal proposal) {
		switch (currentStep) {
		case INIT: {
			// Advancing the step makes next a one-shot call: any later call falls to default and
			// returns an empty set.
			currentStep = Step.SELECT_STATUS;
			ResponseStatusContentProposalProvider responseStatusContentProposalProvider = new ResponseStatusContentProposalProvider(operationViewer, priority);
			// The flag makes the provider offer status proposals even though the selection is the
			// response list rather than a response. The provider clears the flag after one use.
			responseStatusContentProposalProvider.setAlwaysProvide(true);
			return Collections.singleton(responseStatusContentProposalProvider);
		}
		default:
			return Collections.emptySet();
		}
	}

	@Override
	public ISelection getSelection(ContentAssistContext contentAssistContext) {
		// This template never moves the selection between steps.
		return null;
	}

	@Override
	public String getMessage() {
		// The prompt appears only while the status is being chosen.
		if (currentStep == Step.SELECT_STATUS) {
			return "Choose response status";
		}
		return "";
	}
	
	private enum Step {
		INIT, 
		SELECT_STATUS
	}

}
