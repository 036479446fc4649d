/*
 * Content-assist proposal labelled New Tag. It adds a newly named tag to the REST operation that
 * owns the property, then opens that tag for editing. The add goes through the undo manager. The
 * editing step is posted to the display, so it runs after apply has returned.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.EditRestApiPropertyHandler;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

class NewTagContentProposal extends RestApiContentProposal {

	public NewTagContentProposal(String category, int priority) {
		super("New Tag", CoderUIPlugin.getImage(Images.ADD), "Creates new tag", "new tag", category, priority, "new tag");
	}


	@Override
	public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {

		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			// The operation's current tag names are copied into a new list and passed to GloopUtil
			// with the base "tag" to get the name for the new tag.
			String uniqueTag = GloopUtil.generateUniqueStringName(new ArrayList<>(operation.getTags()), "tag");
				ApiPropertyObservable<String> tag = RestApiObservableFactory.makeModel(operation.getTagList(), uniqueTag);
				undoManager.execute(RestApiOperationFactory.createAddOperationTag(tag, operation.getTagList()));
			contentAssistContext.getControl().getDisplay()
					.asyncExec(() -> EditRestApiPropertyHandler.editRestApiProperty(new StructuredSelection(tag)));
		}

		// Null is returned in both cases, so this proposal never hands back a selection. When no
		// operation is found, nothing is added.
		return null;
	}

}
