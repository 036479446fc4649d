/*
 * Lists the properties of an operation's input model that may serve as the selected parameter,
 * each wrapped as a parameter proposal. Which properties qualify is decided by
 * RestApiUtil.isValidForParameter. The listener always receives a list, which is empty when the
 * property is not an operation parameter or the operation has no input model.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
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

public class ParameterObjectContentProposalProvider extends RestApiContentProposalProvider {
	/**
	 * The template and type providers in this package use this same category string.
	 */
	public static final String CATEGORY = "parameter";

	/**
	 * The default of 1 is always replaced by the constructor argument, and every proposal built
	 * here gets that value.
	 */
	private int priority = 1;

	public ParameterObjectContentProposalProvider(int priority) {
		this.priority = priority;
	}

	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property, ContentProposalListener proposalListener) {
		List<ContentProposal> proposals = new ArrayList<>();
		if (property instanceof OperationParameterObservable) {
			OperationParameterObservable parameter = (OperationParameterObservable) property;
			GloopModelObservable inputModel = parameter.getOperation().getInputModel();
			if (inputModel != null && proposals.isEmpty()) {
				proposals.addAll(convert(inputModel.getProperties().stream().filter(object -> RestApiUtil.isValidForParameter(object, parameter)).collect(Collectors.toList())));
			}
		}
		proposalListener.accept(proposals);
	}

	private List<ContentProposal> convert(List<GloopObjectObservable<?>> gloopObjects) {
		// Keeps the order of the model's properties, one proposal per property.
		return gloopObjects.stream().map(gloopObject -> new ParameterObjectContentProposal(gloopObject, CATEGORY, priority)).collect(Collectors.toList());
	}
}
