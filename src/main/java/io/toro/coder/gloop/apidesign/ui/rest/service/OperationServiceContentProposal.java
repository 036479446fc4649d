/*
 * Wraps an invoke proposal from the Gloop service viewer so it can be offered in the REST API
 * editor. Label, image, information, key and metadata are forwarded to the delegate. Applying the
 * proposal sets the delegate's service metadata on the operation that owns the edited property.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.invoke.InvokeContentProposal;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class OperationServiceContentProposal extends RestApiContentProposal {

	private InvokeContentProposal<?> delegate;
	
	public OperationServiceContentProposal(InvokeContentProposal<?> delegate, String category, int priority) { 
	
		this.delegate = delegate;
		// Category and priority come from the provider rather than the delegate, so these
		// proposals are grouped under the provider's category.
		this.category = category;
		this.priority = priority;
	}

	@Override
	public StyledString getLabel() {
		return delegate.getLabel();
	}

	@Override
	public Image getImage() {
		return delegate.getImage();
	}

	@Override
	public String getInformation() {
		return delegate.getInformation();
	}

	@Override
	public String getKey() {
		return delegate.getKey();
	}

	@Override
	public GloopServiceMetadata getMetadata() {
		return delegate.getMetadata();
	}
	
	@Override
	public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {

			OperationObservable operation = RestApiUtil.getRestOperation(property);
			if (operation != null) {
				// The set-service change runs through the context's undo manager, not the one
				// passed in. The operation's service property is returned as the new selection, or
				// null when the property has no owning operation.
				contentAssistContext.getUndoManager().execute(RestApiOperationFactory.createSetService(getMetadata(), operation.getOperationService()));
				return new StructuredSelection(operation.getOperationService());
			}
			return null;
	}

}
