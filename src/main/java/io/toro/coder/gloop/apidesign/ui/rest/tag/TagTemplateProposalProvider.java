/*
 * Builds the tag template list for content assist: makeTemplates returns one TagTemplateProposal
 * when the property belongs to a REST operation and an empty list otherwise. The proposal gets the
 * shared tag list and the "tag" category. Its priority is the configured one unless the property
 * is, or sits directly under, an operation tag list, in which case -1 is used.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiTemplateProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;
import io.toro.gloop.api.rest.Tag;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class TagTemplateProposalProvider extends RestApiTemplateProposalProvider {

	public static final String CATEGORY = "tag";
	private int priority;
	private List<Tag> tags;
	
	public TagTemplateProposalProvider(List<Tag> tags, int priority) {
		this.tags = tags;
		this.priority = priority;
	}

	@Override
	protected List<TemplateProposal> makeTemplates(Control control, 
		ISelection selection, 
		ApiPropertyObservable<?> property) 
	{
		List<TemplateProposal> templates = new ArrayList<TemplateProposal>();
		OperationObservable operation = RestApiUtil.getRestOperation(property);	
        if (operation != null) {
        	int tmpPriority = priority;
        	// Example: with priority 5, a property whose parent is an OperationTagListObservable
        	// still yields a proposal at -1.
        	if (property instanceof OperationTagListObservable ||
        			property.getParent() instanceof OperationTagListObservable)
        		tmpPriority = -1;
        	
			templates.add(new TagTemplateProposal(tags, CATEGORY, tmpPriority));
        }
		
		return templates;
	}
}
