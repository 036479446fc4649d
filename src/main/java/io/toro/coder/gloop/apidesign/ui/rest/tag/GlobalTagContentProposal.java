/*
 * Content-assist proposal for one tag name. Applying it makes sure the REST operation that owns
 * the property carries that tag, then selects it. The name is taken from the Tag when the proposal
 * is built. apply either reuses a matching tag already on the operation or adds a new one through
 * the undo manager.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.gloop.api.rest.Tag;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

class GlobalTagContentProposal extends RestApiContentProposal {

	private final String tagName;

	public GlobalTagContentProposal(Tag tag, String category, int priority) {
		// The name is passed both as given and lowercased, and the tag's description goes along
		// with it.
		super(tag.getName(), CoderUIPlugin.getImage(Images.REST_TAGS), tag.getDescription(), tag.getName().toLowerCase(),
				category, priority, tag.getName());
		this.tagName = tag.getName();
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
			ApiPropertyObservable<?> property) {
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			Optional<ApiPropertyObservable<String>> existingTag = operation.getTagsObservable().stream()
					.filter(tag -> Objects.equals(tag.getModel(), tagName)).findFirst();
			// A tag is created only when none matches by name, so this path never adds a
			// duplicate. The add runs through the undo manager so it can be undone.
			ApiPropertyObservable<String> tag = existingTag.orElseGet(() -> {
				ApiPropertyObservable<String> newTag = RestApiObservableFactory.makeModel(operation.getTagList(), tagName);
				undoManager.execute(RestApiOperationFactory.createAddOperationTag(newTag, operation.getTagList()));
				return newTag;
			});

			return new StructuredSelection(tag);
		}

		// Without an owning operation nothing changes and no selection is returned.
		return null;
	}

}
