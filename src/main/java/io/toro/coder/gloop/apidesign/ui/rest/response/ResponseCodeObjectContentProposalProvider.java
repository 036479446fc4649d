/*
 * For the "responseCodeField" property of a REST operation, offers one
 * ResponseCodeObjectContentProposal per output model property that RestApiUtil.isValidResponseCode
 * accepts. All of them use the category "responseCode" and the configured priority.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.DefaultContentProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ResponseCodeObjectContentProposalProvider extends RestApiContentProposalProvider {

	/**
	 * Category given to every proposal this provider creates.
	 */
	public static final String CATEGORY = "responseCode";

	private int priority = 1;

	public ResponseCodeObjectContentProposalProvider(int priority) {
		this.priority = priority;
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
			ContentProposalListener proposalListener) {

		// Unlike the body and header providers, this one does not call the listener at all when
		// the property does not match or when no operation or output model exists.
		if (property instanceof ApiFieldPropertyObservable
				&& "responseCodeField".equals(((ApiFieldPropertyObservable<?>) property).getProperty())) {

			OperationObservable operation = RestApiUtil.getRestOperation(property);
			if (operation != null && operation.getOutputModel() != null) {

				List<DefaultContentProposal> proposals = new ArrayList<>();

				// The filter keeps the output model's order; an output model with no valid
				// properties yields an empty list that is still delivered.
				operation.getOutputModel().getProperties().stream().filter(RestApiUtil::isValidResponseCode).forEach(
						object -> proposals
								.add(new ResponseCodeObjectContentProposal(object, CATEGORY, priority)));

				proposalListener.accept(proposals);
			}

		}

	}

}
