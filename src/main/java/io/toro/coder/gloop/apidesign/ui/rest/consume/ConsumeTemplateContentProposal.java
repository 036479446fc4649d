/*
 * A two-step template proposal for adding a consume. apply finds the REST operation of the target,
 * remembers its consume list and returns a selection of that list. Next, next returns a provider
 * of consume media types and moves the state from INIT to SELECT_MEDIA_TYPE. A later call, or a
 * call after an apply that found no operation, returns no providers. getMessage supplies the
 * prompt for the media-type step.
 */
package io.toro.coder.gloop.apidesign.ui.rest.consume;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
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

public class ConsumeTemplateContentProposal extends RestApiContentProposal
		implements TemplateProposal {
	/**
	 * This field is set by apply and stays null when no operation was found. next reads it to
	 * decide whether the media-type step exists.
	 */
	private OperationConsumeListObservable consumeList;

	private enum Step {
		INIT, SELECT_MEDIA_TYPE
	};

	/**
	 * The step is never reset to INIT, so one instance offers the media-type step at most once.
	 */
	private Step currentStep = Step.INIT;

	public ConsumeTemplateContentProposal(int priority, String category) {
		super("Consume with media type",
				CoderUIPlugin.getImage(Images.REST_CONSUMES),
				"Creates a consume from the standard media type",
				"consume with media type", category, priority, "consume");
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext,
			UndoManager undoManager, ApiPropertyObservable<?> property) {
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		// The list is cleared first so that a list left from an earlier apply cannot enable the
		// next step.
		consumeList = null;
		if (operation != null) {
			return new StructuredSelection(
					(consumeList = operation.getConsumeList()));
		} else {
			return null;
		}
	}

	@Override
	public Set<ContentProposalProvider> next(
			ContentAssistContext contentAssistContext,
			Set<ContentProposalProvider> proposalProviders,
			ContentProposal proposal) {
		if (consumeList != null && currentStep == Step.INIT) {
			currentStep = Step.SELECT_MEDIA_TYPE;
			return Collections
					.singleton(new ConsumeMediaTypeContentProposalProvider(0));
		} else {
			return Collections.emptySet();
		}
	}

	/**
	 * The method returns null, so the template sets no selection of its own.
	 */
	@Override
	public ISelection getSelection(ContentAssistContext contentAssistContext) {
		return null;
	}

	@Override
	public String getMessage() {
		return "Choose media type";
	}
}
