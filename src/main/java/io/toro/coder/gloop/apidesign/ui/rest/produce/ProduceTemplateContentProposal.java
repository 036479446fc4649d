/*
 * Two-step template that first moves the selection to the owning operation's produce list and then
 * offers media-type proposals for it. The instance holds state between calls: apply records the
 * list, and the first later call to next advances the step and returns the media-type provider.
 * The step is never reset, so later calls to next on the same instance return an empty set.
 */
package io.toro.coder.gloop.apidesign.ui.rest.produce;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Provides a Template proposal for Produces
 */
public class ProduceTemplateContentProposal extends RestApiContentProposal implements TemplateProposal {
	private enum Step {
		INIT, SELECT_MEDIA_TYPE
	}

	private Step currentStep = Step.INIT;
	/**
	 * Set by apply and read by next; it is null when the last apply found no operation.
	 */
	private OperationProduceListObservable produceList;

	public ProduceTemplateContentProposal(int priority, String category) {
		super("Produce with media type", CoderUIPlugin.getImage(Images.REST_PRODUCES), "Creates a produce from the standard media type", //
			"produce with media type", category, priority, "produce");
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		// Cleared first so that a list from an earlier apply cannot drive next when this property
		// has no operation.
		produceList = null;
		if (operation != null) {
			produceList = operation.getProduceList();
			return new StructuredSelection(produceList);
		}
		return null;
	}

	@Override
	public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext, Set<ContentProposalProvider> proposalProviders, ContentProposal contentProposal) {
		// The media-type step is only offered after apply found a produce list, and only once.
		if (produceList != null) {
			if (currentStep == Step.INIT) {
				currentStep = Step.SELECT_MEDIA_TYPE;
				// The follow-up provider is created with priority 0.
				return Collections.singleton(new ProduceMediaTypeContentProposalProvider(0));
			}
		}
		return Collections.emptySet();
	}

	/**
	 * no change in selection
	 */
	@Override
	public ISelection getSelection(ContentAssistContext contentAssistContext) {
		return null;
	}

	@Override
	public String getMessage() {
		// Prompt shown for the media-type step.
		return "Choose media type";
	}
}
