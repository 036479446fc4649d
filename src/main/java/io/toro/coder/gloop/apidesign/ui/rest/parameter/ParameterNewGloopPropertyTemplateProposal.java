/*
 * Drives a multi-step content-assist template that adds a new property to a REST operation
 * parameter. apply records the target parameter. Each later call to next advances a private step
 * field. The first call returns providers that offer property types, plus models and model
 * references for form or body parameters. The second call turns the chosen proposal into a Gloop
 * object and adds it through the undo manager. getSelection and getMessage read the same step
 * field, so their answers depend on how far next has progressed.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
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
import io.toro.gloop.api.rest.OperationParameterType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ParameterNewGloopPropertyTemplateProposal extends NewGloopPropertyContentProposal implements TemplateProposal {
	/**
	 * Stages of the template: INIT before the first next call, SELECT_GLOOP_PROPERTY_TYPE while
	 * the type choices are shown, and CREATE_GLOOP_PROPERTY once the chosen proposal has been
	 * handled.
	 */
	private enum Step {
		INIT,
		SELECT_GLOOP_PROPERTY_TYPE,
		CREATE_GLOOP_PROPERTY
	}

	/**
	 * Shared by next, getSelection and getMessage, and never set back to INIT in this class, so an
	 * instance walks through the steps once.
	 */
	private Step currentStep = Step.INIT;

	/**
	 * Set by apply, and left null when the applied property is not an operation parameter; next
	 * then offers nothing.
	 */
	private OperationParameterObservable parameter;

	private RestOperationViewer operationViewer;

	public ParameterNewGloopPropertyTemplateProposal(RestOperationViewer operationViewer, String category, int priority) {
		super(category, priority);
		this.operationViewer = operationViewer;
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
		// Cleared first so that a target from an earlier apply does not carry over when the new
		// property is of another kind.
		parameter = null;
		if (property instanceof OperationParameterObservable) {
			parameter = (OperationParameterObservable) property;
		}
		return null;
	}

	@Override
	public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext, Set<ContentProposalProvider> appliedProviders, ContentProposal appliedProposal) {
		// Nothing is offered unless a parameter was captured and its operation has an input model.
		if (parameter != null && parameter.getOperation().getInputModel() != null) {
			switch (currentStep) {
				case INIT:
					currentStep = Step.SELECT_GLOOP_PROPERTY_TYPE;
					GloopObjectContentProposalProvider gloopObjectProvider = new GloopObjectContentProposalProvider(-2);
					if (parameter != null) {
						// Body and form parameters keep every type. Other kinds always drop the
						// model and byte[] types, and any kind but QUERY also drops array. For
						// example, a HEADER parameter loses array, model and byte[], while a QUERY
						// parameter keeps array.
						if (parameter instanceof OperationBodyParameterObservable) {
						}
						else if (parameter.getType() == OperationParameterType.FORM) {
						}
						else {
							if (parameter.getType() != OperationParameterType.QUERY)
								gloopObjectProvider.addExcludedTypes("array");
							gloopObjectProvider.addExcludedTypes("model", "byte[]");
						}
					}
					Set<ContentProposalProvider> providers = new HashSet<>();
					providers.add(gloopObjectProvider);
					// Only form and body parameters also get model templates at priority -1 and
					// project model references at priority 0, next to the type list at -2.
					if (parameter.getType() == OperationParameterType.FORM || parameter instanceof OperationBodyParameterObservable) {
						providers.add(new ParameterModelTemplateProposalProvider(operationViewer.getServiceModifier(), operationViewer.getGloopResolver(), -1));
						providers.add(new GloopModelReferenceContentProposalProvider(operationViewer.getProject(), 0));
					}
					return providers;

				case SELECT_GLOOP_PROPERTY_TYPE:
					// The step advances only when the parameter belongs to a REST operation;
					// otherwise a later call runs this step again.
					OperationObservable operation = RestApiUtil.getRestOperation(parameter);
					if (operation != null) {
						currentStep = Step.CREATE_GLOOP_PROPERTY;
						GloopObjectObservable<?> newProperty = null;
						if (appliedProposal instanceof AddGloopObjectContentProposal) {
							if (parameter == null)
								break;
							AddGloopObjectContentProposal addGloopObjectProposal = (AddGloopObjectContentProposal)appliedProposal;
							newProperty = addGloopObjectProposal.makeGloopObject();
							// The new object is named after its type in lower case; a type
							// "String" would give the name "string".
							newProperty.setName(addGloopObjectProposal.getObjectType().toLowerCase());
						}
						// If the applied proposal is of neither kind, nothing is added, but the
						// step has already moved on.
						if (appliedProposal instanceof GloopModelReferenceContentProposal) {
							newProperty = ((GloopModelReferenceContentProposal) appliedProposal).makeModelReference();
						}
						if (newProperty != null) {
							addProperty(newProperty, contentAssistContext.getUndoManager());
							// Opens the property editor for the parameter later on the display
							// thread, after the current content-assist handling has returned.
							contentAssistContext.getControl().getDisplay().asyncExec(() -> EditRestApiPropertyHandler.editRestApiProperty(new StructuredSelection(parameter)));
						}
					}
					break;
				default:
					break;
			}
		}
		// Reached by the second step and by every later call, so no further providers are offered
		// and the template ends.
		return Collections.emptySet();
	}

	@Override
	public ISelection getSelection(ContentAssistContext contentAssistContext) {
		// The parameter is selected only once the creation step has been reached.
		if (currentStep == Step.CREATE_GLOOP_PROPERTY && parameter != null) {
			return new StructuredSelection(parameter);
		}
		return null;
	}

	@Override
	public String getMessage() {
		// Only the type-selection step shows a prompt; every other step yields an empty string.
		switch (currentStep) {
			case INIT:
				break;
			case SELECT_GLOOP_PROPERTY_TYPE:
				return "Choose a property type";
			case CREATE_GLOOP_PROPERTY:
				break;
			default:
				break;
		}
		return "";
	}

	private void addProperty(GloopObjectObservable<?> newProperty, UndoManager undoManager) {
		// Runs as an undoable operation with the viewer's service modifier, and passes -1 as the
		// index argument.
		undoManager.execute(RestApiOperationFactory.createAddSetParameterPropertyOperation(newProperty, -1, parameter, operationViewer.getServiceModifier()));
	}
}
