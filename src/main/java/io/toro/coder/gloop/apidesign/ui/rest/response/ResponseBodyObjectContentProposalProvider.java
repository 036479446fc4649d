/*
 * Supplies content-assist proposals for a response body field. The candidates come either from a
 * list fixed at construction or, when that list is null, from the output model properties of the
 * enclosing REST operation that RestApiUtil accepts as response body objects. Each candidate is
 * wrapped in a ResponseBodyObjectContentProposal with category "response" and this provider's
 * priority, and the whole list is handed to the listener in one call.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ResponseBodyObjectContentProposalProvider extends RestApiContentProposalProvider {

	/**
	 * Fixed candidates; null means they are derived from the operation's output model on each
	 * request.
	 */
	private List<GloopObjectObservable<?>> outputs;

	private int priority = 1;

	public ResponseBodyObjectContentProposalProvider(int priority) {
		this(priority, null);
	}

	public ResponseBodyObjectContentProposalProvider(int priority, List<GloopObjectObservable<?>> outputs) {
		this.outputs = outputs;
		this.priority = priority;
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {

		List<ContentProposal> proposals = new ArrayList<>();

		// With no fixed list, proposals appear only when the property is the "body" field of an
		// OperationResponseObservable and both an operation and an output model are found;
		// otherwise the listener receives an empty list.
		if (outputs == null) {
			if (property instanceof ApiFieldPropertyObservable
					&& "body".equals(((ApiFieldPropertyObservable<?>) property).getProperty())
					&& property.getParent() instanceof OperationResponseObservable) {

				OperationObservable operation = RestApiUtil.getRestOperation(property);

				if (operation != null) {

					GloopModelObservable outputModel = operation.getOutputModel();
					if (outputModel != null) {
						proposals
								.addAll(convert(outputModel.getProperties().stream().filter(RestApiUtil::isValidResponseBodyObject).collect(
										Collectors.toList())));
					}

				}

			}
		} else {
			proposals.addAll(convert(outputs));
		}

		// Reached on every path, so the listener is always called, even with an empty list.
		proposalListener.accept(proposals);
	}

	/**
	 * Keeps the input order and always uses the category "response".
	 */
	private List<ContentProposal> convert(List<GloopObjectObservable<?>> gloopObjects) {
		return gloopObjects.stream()
				.map(object -> new ResponseBodyObjectContentProposal(object, "response", priority)).collect(
						Collectors.toList());
	}

}
