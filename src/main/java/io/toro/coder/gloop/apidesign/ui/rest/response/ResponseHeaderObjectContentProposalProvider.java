/*
 * Offers header model proposals for a "headers" field. The candidates come either from a list
 * fixed at construction or, when that list is null, from the enclosing operation's output model
 * properties that RestApiUtil.isValidResponseHeadersModel accepts. Each candidate becomes a
 * ResponseHeaderObjectContentProposal in category "response" with this provider's priority. The
 * listener always receives the list, which is empty when nothing matches.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ResponseHeaderObjectContentProposalProvider extends RestApiContentProposalProvider {

	/**
	 * Null means candidates are computed per request; a non-null list is offered as is, whatever
	 * the selected property.
	 */
	private List<GloopObjectObservable<?>> outputs;

	private int priority = 1;

	public ResponseHeaderObjectContentProposalProvider(int priority) {
		this(priority, null);
	}

	public ResponseHeaderObjectContentProposalProvider(int priority, List<GloopObjectObservable<?>> outputs) {
		this.priority = priority;
		this.outputs = outputs;
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {

		List<ContentProposal> proposals = new ArrayList<>();

		if (outputs == null) {
			// Unlike the body provider, this does not check that the parent is a response;
			// ResponseHeaderObjectContentProposal.apply checks that before changing anything.
			if (property instanceof ApiFieldPropertyObservable
					&& "headers".equals(((ApiFieldPropertyObservable<?>) property).getProperty())) {

				OperationObservable operation = RestApiUtil.getRestOperation(property);

				// Without an operation or output model the list stays empty but is still delivered
				// below.
				if (operation != null && operation.getOutputModel() != null) {
					proposals.addAll(
							convert(operation.getOutputModel().getProperties().stream()
									.filter(RestApiUtil::isValidResponseHeadersModel)
									.collect(Collectors.toList())));
				}
			}
		} else {
			proposals.addAll(convert(outputs));

		}

		proposalListener.accept(proposals);
	}

	/**
	 * Uses the fixed category "response", not the "responseHeader" category of the template
	 * provider.
	 */
	private List<ContentProposal> convert(List<GloopObjectObservable<?>> gloopObjects) {

		return gloopObjects.stream()
				.map(object -> new ResponseHeaderObjectContentProposal(object, "response", priority))
				.collect(Collectors.toList());

	}

}
