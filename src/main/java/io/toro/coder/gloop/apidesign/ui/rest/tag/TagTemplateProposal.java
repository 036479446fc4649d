/*
 * Offers a "Tag" content-assist template for a REST operation as a two-step flow. When it is
 * chosen, apply selects the owning operation's tag list. The first call to next moves the proposal
 * into its tag-choosing step and returns two providers: one for making a new tag and one listing
 * the given tags. The step is held in a field that only moves forward, so later calls to next
 * return an empty set, and getMessage keeps prompting for a tag once that step is reached.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;
import io.toro.gloop.api.rest.Tag;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class TagTemplateProposal extends RestApiContentProposal implements TemplateProposal {

	private static final String INFO
		= "A list of tags used by the specification with additional metadata. \n" +
		"The order of the tags can be used to reflect on their order by the parsing tools. \n" +
		"Not all tags that are used by the Operation Object must be declared. \n" +
		"The tags that are not declared may be organized randomly or based on the tools' logic. \n" +
		"Each tag name in the list MUST be unique.";
	
	/**
	 * INIT until next is first called, then SELECT_TAG for the rest of this instance's life;
	 * nothing sets it back.
	 */
	private enum Step {INIT, SELECT_TAG};

	private Step currentStep = Step.INIT;
	/**
	 * Passed unchanged to the global tag provider built in next.
	 */
	private List<Tag> tags;

	public TagTemplateProposal(List<Tag> tags, String category, int priority){ 
		super("Tag",
			CoderUIPlugin.getImage(Images.REST_TAGS),
			INFO,
			"tag",
			category,
			priority,
			"tag");
		
		this.tags = tags;
	}
	
	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext,
			UndoManager undoManager, ApiPropertyObservable<?> field) 
	{
    	// Resolves the operation that owns the field; when there is none, null is returned and
    	// nothing is selected.
    	OperationObservable operation = RestApiUtil.getRestOperation(field);
    	if (operation != null)
    		return new StructuredSelection(operation.getTagList());

		return null;			
	}

	@Override
	public Set<ContentProposalProvider> next(
			ContentAssistContext contentAssistContext, 
			Set<ContentProposalProvider> proposalProviders,
			ContentProposal proposal) 
	{
		
		if (currentStep == Step.INIT){
			
			currentStep = Step.SELECT_TAG;
			
			// Priorities -2 and -1 go to the new-tag and global-tag providers respectively.
			return ImmutableSet.of(
					new NewTagContentProposalProvider(-2),
					new GlobalTagContentProposalProvider(tags, -1));
		}
		
		return Collections.emptySet();
	}

	@Override
	public ISelection getSelection(ContentAssistContext contentAssistContext) {
		return null;
	}

	@Override
	public String getMessage() {
		
		// Stays null while still in INIT, so no prompt shows before the tag step starts.
		if (currentStep == Step.SELECT_TAG) 
			return "Choose tag";
		
		return null;
	}
}
