/*
 * A multi-step content-assist template that adds a new property as a response body. apply records
 * the response "body" field. The first next call then offers three providers for choosing a
 * property type. The second next call builds the chosen object, adds it through the undo manager
 * and opens the body field for editing. currentStep is shared by next, getSelection and
 * getMessage, and it only moves forward, so one instance serves a single run.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.EditRestApiPropertyHandler;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.NewGloopPropertyContentProposal;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.modelviewer.contentassist.AddGloopObjectContentProposal;
import io.toro.coder.gloop.ui.modelviewer.contentassist.GloopModelReferenceContentProposal;
import io.toro.coder.gloop.ui.modelviewer.contentassist.GloopModelReferenceContentProposalProvider;
import io.toro.coder.gloop.ui.modelviewer.contentassist.GloopObjectContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ResponseBodyNewGloopPropertyTemplateProposal extends NewGloopPropertyContentProposal implements TemplateProposal {
	private enum Step {
		INIT, SELECT_GLOOP_PROPERTY_TYPE, CREATE_GLOOP_PROPERTY
	}

	/**
	 * The step advances from INIT to SELECT_GLOOP_PROPERTY_TYPE to CREATE_GLOOP_PROPERTY and is
	 * never reset.
	 */
	private Step currentStep = Step.INIT;

	/**
	 * Set only by apply. While it is null, next offers nothing and getSelection returns null.
	 */
	private ApiFieldPropertyObservable<?> responseBodyField;

	private RestOperationViewer operationViewer;

	public ResponseBodyNewGloopPropertyTemplateProposal(final RestOperationViewer operationViewer, String category, int priority) {
		super(category, priority);
		this.operationViewer = operationViewer;
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {
		// Only a field property named "body" is accepted. Any other property returns null and
		// leaves the stored field unchanged.
		if (property instanceof ApiFieldPropertyObservable
				&& "body".equals(((ApiFieldPropertyObservable<?>) property).getProperty())) {
			return new StructuredSelection(responseBodyField = (ApiFieldPropertyObservable<?>) property);
		}
		return null;
	}

	@Override
	public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext,
			Set<ContentProposalProvider> proposalProviders, ContentProposal proposal) {
		if (responseBodyField != null) {
			switch (currentStep) {
			case INIT:
				currentStep = Step.SELECT_GLOOP_PROPERTY_TYPE;
				// The priorities are -2 for plain object types, -1 for markup templates and 0 for
				// model references. The template provider gets its service modifier and resolver
				// from the viewer.
				return ImmutableSet.of(
						new GloopObjectContentProposalProvider(-2),
						new ResponseBodyModelTemplateProposalProvider(operationViewer.getServiceModifier(),
								operationViewer.getGloopResolver(), -1),
						new GloopModelReferenceContentProposalProvider(operationViewer.getProject(),
								0));
			case SELECT_GLOOP_PROPERTY_TYPE:
				// With no enclosing REST operation the step stays at SELECT_GLOOP_PROPERTY_TYPE,
				// nothing is added and the empty set below is returned.
				OperationObservable operation = RestApiUtil.getRestOperation(responseBodyField);
				if (operation != null) {
					currentStep = Step.CREATE_GLOOP_PROPERTY;
					GloopObjectObservable<?> newProperty = null;
					if (proposal instanceof AddGloopObjectContentProposal) {
						AddGloopObjectContentProposal gloopObjectProposal = (AddGloopObjectContentProposal) proposal;
						newProperty = gloopObjectProposal.makeGloopObject();
						// The new property is named after its object type in lower case, so a
						// "String" type gives the name "string".
						newProperty.setName(gloopObjectProposal.getObjectType().toLowerCase());
					}
					if (proposal instanceof GloopModelReferenceContentProposal) {
						newProperty = (GloopObjectObservable<?>) ((GloopModelReferenceContentProposal) proposal)
								.makeModelReference();
					}
					// A proposal of any other kind leaves newProperty null, so nothing is added,
					// although the step has already advanced.
					if (newProperty != null) {
						addProperty(newProperty, contentAssistContext.getUndoManager());
						// The edit handler is queued on the display thread, so it runs after this
						// call returns and after the content-assist step finishes.
						contentAssistContext.getControl().getDisplay().asyncExec(() -> {
							EditRestApiPropertyHandler.editRestApiProperty(new StructuredSelection(responseBodyField));
						});
					}
				}
			// The SELECT_GLOOP_PROPERTY_TYPE case falls through to here, so every path except INIT
			// ends the chain with an empty provider set.
			default:
			}
		}
		return Collections.emptySet();
	}

	@Override
	public ISelection getSelection(ContentAssistContext contentAssistContext) {
		// A selection is offered only after the create step, and only when a body field was
		// recorded.
		if (currentStep == Step.CREATE_GLOOP_PROPERTY && responseBodyField != null) {
			return new StructuredSelection(responseBodyField);
		}
		return null;
	}

	@Override
	public String getMessage() {
		if (currentStep == Step.SELECT_GLOOP_PROPERTY_TYPE) {
			return "Choose a property type";
		}
		return "";
	}

	private void addProperty(GloopObjectObservable<?> newProperty, UndoManager undoManager) {
		// The body field's source is cast to OperationResponseObservable. The index -1 and the
		// viewer's service modifier are passed into the undoable add-and-set operation.
		undoManager.execute(RestApiOperationFactory.createAddSetResponseBodyPropertyOperation(
				(OperationResponseObservable) responseBodyField.getSource(), newProperty, -1,
				operationViewer.getServiceModifier()));
	}
}
