/*
 * Content proposal for the "responseCodeField" property of a REST operation. Applying it creates
 * an integer Gloop property named "responseCode" under the operation's output model and adds it
 * through the undo manager, using the viewer's service modifier. It then queues an edit of the
 * same property on the display thread and returns that property as the new selection; any other
 * property yields null.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.EditRestApiPropertyHandler;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.NewGloopPropertyContentProposal;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopObject;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ResponseCodeNewGloopPropertyContentProposal extends NewGloopPropertyContentProposal {

	/**
	 * Supplies the service modifier passed to the add operation.
	 */
	private RestOperationViewer operationViewer;

	public ResponseCodeNewGloopPropertyContentProposal(RestOperationViewer operationViewer, String category, int priority) {
		super(category, priority);
		this.operationViewer = operationViewer;
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {

		// Resolved before the field check, but used only inside the matching branch.
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (property instanceof ApiFieldPropertyObservable
				&& "responseCodeField".equals(((ApiFieldPropertyObservable) property).getProperty())) {

			// Built with an empty resolver and a false flag, parented to the output model cast to
			// a Gloop object observable.
			GloopObjectObservable<?> responseCodeObject = GloopObservableFactory.make(CoderGloopResolver.empty(),
					false, (GloopObjectObservable<?>) operation.getOutputModel(), (GloopObject) new GloopInteger("responseCode"));
			// Executed through the undo manager rather than applied directly; -1 is passed as the
			// index argument.
			undoManager.execute(RestApiOperationFactory.createAddSetResponseCodePropertyOperation(
					responseCodeObject, -1, operation,
					operationViewer.getServiceModifier()));
			// asyncExec runs the edit on the SWT UI thread after the current event handling
			// returns, so this method returns its selection first.
			contentAssistContext.getControl().getDisplay().asyncExec(() -> {
				EditRestApiPropertyHandler.editRestApiProperty(new StructuredSelection(property));
			});

			return new StructuredSelection(property);
		}

		return null;
	}

}
