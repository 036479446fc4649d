/*
 * Multi-step template proposal that adds a new header property to an operation response. Applying
 * it to a "headers" field stores that field and selects it. The content-assist framework then
 * calls next: on the first call it returns providers that offer header property types, and on the
 * second it turns the chosen proposal into a Gloop object and adds it to the response through the
 * undo manager. currentStep carries progress between these calls, and getSelection and getMessage
 * read from it.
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
import io.toro.coder.gloop.ui.handlers.AddGloopObjectParameterValues;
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

public class ResponseHeaderNewGloopPropertyContentProposal extends NewGloopPropertyContentProposal
		implements TemplateProposal {

	private RestOperationViewer operationViewer;
	/**
	 * Set by apply only when the target is a "headers" field; while it is null, next does nothing
	 * and returns an empty set.
	 */
	private ApiFieldPropertyObservable<?> responseHeaderField;

	/**
	 * Advances from INIT to SELECT_GLOOP_PROPERTY_TYPE to CREATE_GLOOP_PROPERTY and is never
	 * reset, so later next calls do nothing.
	 */
	private Step currentStep = Step.INIT;

	public ResponseHeaderNewGloopPropertyContentProposal(RestOperationViewer operationViewer, String category,
			int priority) {
		super(category, priority);
		this.operationViewer = operationViewer;
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {

		if (property instanceof ApiFieldPropertyObservable
				&& "headers".equals(((ApiFieldPropertyObservable<?>) property).getProperty())) {

			// The assignment inside the expression both remembers the field for later steps and
			// makes it the selection.
			return new StructuredSelection(responseHeaderField = (ApiFieldPropertyObservable<?>) property);
		}

		return null;
	}

	@Override
	public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext,
			Set<ContentProposalProvider> proposalProviders, ContentProposal proposal) {

		if (responseHeaderField != null) {

			switch (currentStep) {
				case INIT:

					// offer the property types a header may have
					currentStep = Step.SELECT_GLOOP_PROPERTY_TYPE;

					GloopObjectContentProposalProvider gloopObjectProvider = new GloopObjectContentProposalProvider(
							-2);

					// Excludes every type listed in AddGloopObjectParameterValues, then takes
					// "model" off the exclusions and adds "array", so models remain offered and
					// arrays do not.
					gloopObjectProvider.addExcludedTypes(
							AddGloopObjectParameterValues.values.values().toArray(new String[0]));

					gloopObjectProvider.removeExcludedTypes("model");
					gloopObjectProvider.addExcludedTypes("array");

					// Three providers with priorities -2, -1 and 0: the filtered object types, the
					// markup-based model templates, and references to existing models.
					return ImmutableSet.of(gloopObjectProvider,
							new ResponseHeaderModelTemplateProposalProvider(operationViewer.getServiceModifier(),
									operationViewer.getGloopResolver(), -1),
							new GloopModelReferenceContentProposalProvider(operationViewer.getProject(), 0));

				case SELECT_GLOOP_PROPERTY_TYPE:

					// Here proposal is the item picked from the providers returned at INIT.
					OperationObservable operation = RestApiUtil.getRestOperation(responseHeaderField);

					if (operation != null) {
						// Advanced before the property is built, so getSelection returns the
						// headers field even when the chosen proposal is of neither supported
						// kind.
						currentStep = Step.CREATE_GLOOP_PROPERTY;

						GloopObjectObservable<?> newProperty = null;

						if (proposal instanceof AddGloopObjectContentProposal) {

							AddGloopObjectContentProposal gloopObjectProposal = (AddGloopObjectContentProposal) proposal;
							newProperty = gloopObjectProposal.makeGloopObject();

							// Named after the chosen type in lower case, e.g. type "String" gives
							// a property named "string".
							newProperty.setName(gloopObjectProposal.getObjectType().toLowerCase());
						}

						// A model reference proposal yields a reference instead; any other
						// proposal leaves newProperty null, and nothing is added.
						if (proposal instanceof GloopModelReferenceContentProposal) {
							newProperty = ((GloopModelReferenceContentProposal) proposal).makeModelReference();
						}

						if (newProperty != null) {
							addProperty(newProperty, contentAssistContext.getUndoManager());

							// Deferred to the UI thread's event queue, so the editor opens after
							// this content-assist callback returns.
							contentAssistContext.getControl().getDisplay().asyncExec(() -> {
								EditRestApiPropertyHandler
										.editRestApiProperty(new StructuredSelection(responseHeaderField));
							});

						}

					}
				// SELECT_GLOOP_PROPERTY_TYPE falls through to this break; once the property is
				// created, further calls do nothing.
				case CREATE_GLOOP_PROPERTY:
					break;

				default:
					break;
			}

		}

		// Every path except INIT ends here, returning an empty set, so no further providers are
		// offered.
		return Collections.emptySet();
	}

	@Override
	public ISelection getSelection(ContentAssistContext contentAssistContext) {
		// Non-null only after the create step.
		if (currentStep == Step.CREATE_GLOOP_PROPERTY && responseHeaderField != null) {
			return new StructuredSelection(responseHeaderField);
		}

		return null;
	}

	@Override
	public String getMessage() {

		// Prompt shown while the type providers are offered; empty at every other step.
		if (currentStep == Step.SELECT_GLOOP_PROPERTY_TYPE) {
			return "Choose a property type";
		}

		return "";
	}

	private void addProperty(GloopObjectObservable<?> newProperty, UndoManager undoManager) {

		// The header field's source is cast to the response that receives the property; -1 is
		// passed as the index argument.
		undoManager.execute(
				RestApiOperationFactory.createAddSetResponseHeaderPropertyOperation(
						(OperationResponseObservable) responseHeaderField.getSource(),
						newProperty,
						-1, operationViewer.getServiceModifier()));

	}

	private enum Step {

		INIT, SELECT_GLOOP_PROPERTY_TYPE,

		CREATE_GLOOP_PROPERTY

	}

}
