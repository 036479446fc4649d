/*
 * Content proposal for one Gloop object usable as a response's headers model. When applied to the
 * "headers" field of an OperationResponseObservable, it sets that response's headers to the
 * object's name through the undo manager and selects the response's headers property. On any other
 * property it changes nothing and returns null. The label, image and other display values are
 * forwarded to a wrapped PropertyContentProposal built from the same object, category and
 * priority.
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

public class ResponseHeaderObjectContentProposal extends RestApiContentProposal {

	/**
	 * Holds the object; every display getter delegates to it.
	 */
	private PropertyContentProposal delegate;

	public ResponseHeaderObjectContentProposal(GloopObjectObservable<?> gloopObject, String category, int priority) {
		this.delegate = new PropertyContentProposal(category, priority, gloopObject);
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {

		// Three checks: the field type, the field name "headers", and a response parent, which is
		// cast below.
		if (property instanceof ApiFieldPropertyObservable
				&& "headers".equals(((ApiFieldPropertyObservable<?>) property).getProperty())
				&& property.getParent() instanceof OperationResponseObservable) {

			OperationResponseObservable response = (OperationResponseObservable) property.getParent();

			// Only the object's name reaches the factory, e.g. an output property named
			// "rateHeaders" sets the response's headers to "rateHeaders".
			undoManager.execute(
					RestApiOperationFactory.createSetOperationResponseHeader(getGloopObject().getName(), response));

			// The selection is the response's headers property, read after the update.
			return new StructuredSelection(response.getHeadersProperty());

		}

		return null;
	}

	@Override
	public StyledString getLabel() {
		return delegate.getLabel();
	}

	@Override
	public Image getImage() {
		return delegate.getImage();
	}

	public GloopObjectObservable<?> getGloopObject() {
		return delegate.getGloopObject();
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

}
