/*
 * Adds a model reference to a response's "body" or "headers" field when the user picks that
 * content-assist proposal, then opens the REST property editor on the field. apply finds the
 * owning response through getResponse and gets the model from makeModel of the parent class. It
 * wraps the model in an observable through the resolver and executes the add operation that
 * createAddObjectOperation chooses for the field. Properties that are not such fields give null.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.ui.rest.EditRestApiPropertyHandler;
import io.toro.coder.gloop.apidesign.ui.rest.ModelReferenceFromMarkupContentProposal;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ResponseModelReferenceFromMarkupContentProposal extends ModelReferenceFromMarkupContentProposal {
	
	/**
	 * Handed to the operation factory so it can build the add operation.
	 */
	private ServiceModifier serviceModifier;
	/**
	 * Needed by GloopObservableFactory to wrap the model before it is added.
	 */
	private GloopResolver resolver;
	
	public ResponseModelReferenceFromMarkupContentProposal(ServiceModifier serviceModifier, GloopResolver resolver, String category, int priority) {
		super(category, priority);
		this.serviceModifier = serviceModifier;
		this.resolver = resolver;
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
		// A non-null response means the property is a "body" or "headers" field under a response,
		// so the cast below always succeeds.
		OperationResponseObservable response = getResponse(property);
		if (property instanceof ApiFieldPropertyObservable && response != null) {
			ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) property;
			GloopModel model = makeModel();
			if (model != null) {
				// Unlike the model proposal, this one does not rename the model, so it keeps
				// whatever name makeModel gave it.
				GloopObjectObservable<?> newModel = GloopObservableFactory.make(resolver, true, null, (GloopObject) model);
				
				IUndoableOperation addOperation = createAddObjectOperation(fieldProperty.getProperty(), response,
						newModel, -1, serviceModifier);
				if (addOperation != null) {
					// Executed through the undo manager, so undoing it removes the added reference
					// in one step.
					undoManager.execute(addOperation);
					// Open model editor
					contentAssistContext.getControl().getDisplay().asyncExec(() -> {
						EditRestApiPropertyHandler.editRestApiProperty(new StructuredSelection(property));
					});
				}
			}
			// The field is returned as the selection even if makeModel returned null and nothing
			// was added.
			return new StructuredSelection(property);
		}
		return null;
	}
	
	/**
	 * "body" maps to the response-body factory method and "headers" to the response-header one.
	 * Any other name returns null, which makes apply skip both the addition and the editor.
	 */
	private IUndoableOperation createAddObjectOperation(String property, OperationResponseObservable response, GloopObjectObservable<?> newModel, int targetIndex, ServiceModifier serviceModifier) {
		if ("body".equals(property))
			return RestApiOperationFactory.createAddSetResponseBodyPropertyOperation(response, newModel, targetIndex,
					serviceModifier);
		if ("headers".equals(property))
			return RestApiOperationFactory.createAddSetResponseHeaderPropertyOperation(response, newModel, targetIndex,
					serviceModifier);
		return null;
	}

	/**
	 * Resolves the owning response only for "body" or "headers" fields directly under an
	 * OperationResponseObservable, and returns null for anything else.
	 */
	private OperationResponseObservable getResponse(ApiPropertyObservable<?> property) {
		if (property instanceof ApiFieldPropertyObservable) {
			ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) property;
			if (("body".equals(fieldProperty.getProperty()) || "headers".equals(fieldProperty.getProperty()))
					&& fieldProperty.getParent() instanceof OperationResponseObservable) {
				return (OperationResponseObservable) fieldProperty.getParent();
			}
		}
		return null;
	}

}
