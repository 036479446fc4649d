/*
 * Content proposal for one Gloop object that can serve as an operation's response code. Every
 * display value (label, image, information, key, category, priority and sort key) is forwarded to
 * a wrapped PropertyContentProposal built from the same object, category and priority. Applying it
 * sets the operation's response code to the object's name through the undo manager and selects the
 * operation's response code property.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.fork.PropertyContentProposal;
import io.toro.coder.ui.contentassist.ContentAssistContext;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ResponseCodeObjectContentProposal extends RestApiContentProposal {

	/**
	 * Holds the Gloop object and supplies every display value; this class adds only the apply
	 * behaviour.
	 */
	private PropertyContentProposal delegate;

	public ResponseCodeObjectContentProposal(GloopObjectObservable<?> gloopObject, String category, int priority) {
		this.delegate = new PropertyContentProposal(category, priority, gloopObject);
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
	public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {

		// Found from the property that assist was opened on; without an operation nothing changes
		// and null is returned.
		OperationObservable operation = RestApiUtil.getRestOperation(property);

		if (operation != null) {

			// Only the object's name is passed, e.g. an output property named "status" sets the
			// response code to "status".
			undoManager.execute(
					RestApiOperationFactory.createSetOperationResponseCode(getGloopObject().getName(), operation));

			// The selection moves to the operation's response code property, not to the property
			// that assist was opened on.
			return new StructuredSelection(operation.getResponseCodeProperty());

		}

		return null;
	}

	/**
	 * Returns the object held by the delegate.
	 */
	public GloopObjectObservable<?> getGloopObject() {
		return delegate.getGloopObject();
	}

}
