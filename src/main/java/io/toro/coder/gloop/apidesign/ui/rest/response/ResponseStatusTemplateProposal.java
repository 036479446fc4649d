/*
 * Runs a multi-step template that creates or reuses a response with a given status code, then
 * offers body and header proposals for it. apply sets the operation and response fields. next
 * reads those fields and moves currentStep from INIT to SELECT_BODY to SELECT_HEADER. getSelection
 * and getMessage follow the current step, so next must run before they return anything. If a
 * response with the status already exists, apply selects it and leaves the response field unset,
 * and the template then stops after that first step.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.apidesign.ui.rest.service.EditServiceContentProposalProvider;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;
import io.toro.gloop.api.rest.OperationResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Template proposal that creates or selects a response with a given status code,
 * then offers proposals for the response body and headers.
 */
public class ResponseStatusTemplateProposal extends RestApiContentProposal implements TemplateProposal {

	/**
	 * Changed only by next; getSelection and getMessage read it to know which stage is active.
	 */
	private Step currentStep = Step.INIT;
	private int status;
	private OperationObservable operation;
	private OperationResponseObservable response;
	private RestOperationViewer operationViewer;
	
	public ResponseStatusTemplateProposal(RestOperationViewer operationViewer, int status, String description, String category, int priority) {
		// The label joins status and description. For example, status 404 with description d gives
		// "404 - d", while status -1 shows the description alone. The status text also serves as
		// the filter and replacement string.
		super(status != -1 ? status + " - " + description : description, CoderUIPlugin.getImage(Images.REST_RESPONSES), description, String.valueOf(status), category, priority, String.valueOf(status));
		this.operationViewer = operationViewer;
		this.status = status;
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
		// A null operation means the property is not inside a REST operation, and nothing is
		// changed.
		operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			// Takes the first response of the operation whose status code equals this proposal's
			// status.
			Optional<OperationResponseObservable> findResponse = operation.getResponsesObservable().stream()
					.filter(response -> response.getStatusCode() == status)
					.findFirst();
			if (findResponse.isPresent()) {
				// Do not create a response if it already exists
				return new StructuredSelection(findResponse.get());
			}
			// When no response has the status, the selected response, or the response that owns
			// the selected property, is reused.
			if (property instanceof OperationResponseObservable) {
				response = (OperationResponseObservable) property;
			} else if (property.getParent() instanceof OperationResponseObservable) {
				response = (OperationResponseObservable) property.getParent();
			}
			// Reusing a response changes only its status, so its existing body and headers are
			// kept.
			if (response != null)  {
				// Reuse the selected response by changing its status
				contentAssistContext.getUndoManager().execute(RestApiOperationFactory.createSetOperationResponseStatus(status, response));
			} else {
				// Otherwise a new response is built from an empty OperationResponse and added to
				// the operation's response list through an undoable operation.
				response = RestApiObservableFactory.makeOperationResponse(operation, status, new OperationResponse());
				contentAssistContext.getUndoManager().execute(RestApiOperationFactory.createAddOperationResponse(response, operation.getResponseList()));
			}
			// Moves the selection to the new or reused response's body, ready for the body step.
			return new StructuredSelection(response.getBodyProperty());
		}
		return null;
	}
	
	public int getStatus() {
		return status;
	}

	@Override
	public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext, Set<ContentProposalProvider> proposalProviders, ContentProposal proposal) {
		// Both fields are set only by an apply that reached the create-or-reuse branch; otherwise
		// the template ends with no providers.
		if (operation != null && response != null) {
			switch (currentStep) {
			case INIT: {
				// Offers every property of the operation's output model as a body candidate, next
				// to an edit-service provider at priority -2.
				currentStep = Step.SELECT_BODY;
				List<GloopObjectObservable<?>> objects = new ArrayList<>();
				// With no output model the candidate list stays empty.
				if (operation.getOutputModel() != null) {
					objects = operation.getOutputModel().getProperties();
				}
				return ImmutableSet.of(
						new EditServiceContentProposalProvider(operationViewer, -2),
						new ResponseBodyObjectContentProposalProvider(priority, objects));
			}
			case SELECT_BODY: {
				currentStep = Step.SELECT_HEADER;
				List<GloopObjectObservable<?>> objects = new ArrayList<>();
				if (operation.getOutputModel() != null) {
					// Header candidates are only those output-model properties that
					// RestApiUtil.isValidResponseHeader accepts.
					objects = operation.getOutputModel().getProperties().stream()
							.filter(RestApiUtil::isValidResponseHeader)
							.collect(Collectors.toList());
				}
				return ImmutableSet.of(
						new EditServiceContentProposalProvider(operationViewer, -2),
						new ResponseHeaderObjectContentProposalProvider(status, objects));
			}
			// After the header step nothing follows, so the template ends with an empty set.
			default:
				break;
			}
		}
		return Collections.emptySet();
	}

	@Override
	public ISelection getSelection(ContentAssistContext contentAssistContext) {
		if (response != null) {
			// Keeps the editor selection on the body field during the body step and on the headers
			// field during the header step.
			if (currentStep == Step.SELECT_BODY) {
				return new StructuredSelection(response.getBodyProperty());
			} else if (currentStep == Step.SELECT_HEADER) {
				return new StructuredSelection(response.getHeadersProperty());
			} 
		}
		return null;
	}

	@Override
	public String getMessage() {
		// INIT and any step not listed fall through to an empty message.
		switch (currentStep) {
		case SELECT_BODY:
			return "Choose response body";
		case SELECT_HEADER:
			return "Choose response header";
		}
		return "";
	}
	
	private enum Step {
		INIT, 
		SELECT_BODY, 
		SELECT_HEADER
	}

}
