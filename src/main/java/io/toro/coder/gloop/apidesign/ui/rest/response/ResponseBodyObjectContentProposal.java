/*
 * Offers an existing gloop object as a response body choice. Its label, key, category, priority,
 * sort key, image and information all come from a wrapped PropertyContentProposal. Applying it
 * sets the response body by the object's name through an undoable operation, then selects the
 * response's body property.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.fork.PropertyContentProposal;
import io.toro.coder.ui.contentassist.ContentAssistContext;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ResponseBodyObjectContentProposal extends RestApiContentProposal {
	/**
	 * Set only when apply succeeds, and kept afterwards. It holds the response whose body was
	 * changed.
	 */
	private OperationResponseObservable response;

	private PropertyContentProposal delegate;

	public ResponseBodyObjectContentProposal(GloopObjectObservable<?> gloopObject, String category, int priority) {
		// The delegate holds the gloop object, and getGloopObject reads the object back from it.
		delegate = new PropertyContentProposal(category, priority, gloopObject);
	}

	@Override
	public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {
		// The property must be a field named "body" whose parent is an
		// OperationResponseObservable. If either condition fails, the result is null and nothing
		// is executed.
		if (property instanceof ApiFieldPropertyObservable
				&& "body".equals(((ApiFieldPropertyObservable<?>) property).getProperty())) {
			if (property.getParent() instanceof OperationResponseObservable) {
				response = (OperationResponseObservable) property.getParent();
				// Only the object's name is passed, so the body refers to the object by name. The
				// change runs through the undo manager so that it can be undone.
				undoManager.execute(RestApiOperationFactory.createSetOperationResponseBody(getGloopObject().getName(), response));
				return new StructuredSelection(response.getBodyProperty());
			}
		}
		return null;
	}

	@Override
	public StyledString getLabel() {
		return delegate.getLabel();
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
	public String getCategory() {
		return delegate.getCategory();
	}

	@Override
	public int getPriority() {
		return delegate.getPriority();
	}

	@Override
	public String getSortKey() {
		return delegate.getSortKey();
	}

	@Override
	public Image getImage() {
		return delegate.getImage();
	}

	public GloopObjectObservable<?> getGloopObject() {
		return delegate.getGloopObject();
	}
}
