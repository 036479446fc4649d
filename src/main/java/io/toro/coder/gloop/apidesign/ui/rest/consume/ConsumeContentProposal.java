/*
 * Offers a content-assist proposal that adds one consume media type to the REST operation owning
 * the targeted property, then opens the new entry for editing. The value is the first entry of the
 * standard media type list that the operation does not consume yet. If every standard type is
 * already present, a unique name built from "consume" is used instead. The addition runs through
 * the undo manager, and the editor is opened afterwards on the display thread.
 */
package io.toro.coder.gloop.apidesign.ui.rest.consume;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.EditRestApiPropertyHandler;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;

import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConsumeContentProposal extends RestApiContentProposal {
	private static final String INFO = "A list of MIME types the APIs can consume. \n"
			+ "This is global to all APIs but can be overridden on specific API calls. \n"
			+ "Value MUST be as described under Mime "
			+ "Types.";

	private static final String DEFAULT_CONSUME = "consume";

	public ConsumeContentProposal(String category, int priority, String sortKey) {
		super("Consume", CoderUIPlugin.getImage(Images.REST_CONSUMES), INFO,
				DEFAULT_CONSUME, category, priority, sortKey);
	}

	@Override
	public ISelection apply(ContentAssistContext contentAssistContext,
			UndoManager undoManager, ApiPropertyObservable<?> property) {
		// A null operation means nothing is added, and the method still returns null.
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			Optional<String> notExistingConsume = GloopCoreConstants.MEDIA_TYPES
					.stream()
					.filter(mediaType -> !operation.getConsumes().contains(
							mediaType)).findFirst();
			// This is computed on every call but only used as the fallback when each entry of
			// MEDIA_TYPES already appears in the operation's consumes.
			String uniqueDefault = GloopUtil.generateUniqueStringName(operation
					.getConsumes(), DEFAULT_CONSUME);
			ApiPropertyObservable<String> consume = RestApiObservableFactory
					.makeModel(operation.getConsumeList(), notExistingConsume
							.orElse(uniqueDefault));
			// Because the add command runs through the undo manager, the new entry can be removed
			// with undo like any other edit.
			undoManager.execute(RestApiOperationFactory.createAddConsume(
					consume, operation.getConsumeList()));
			// asyncExec defers opening the editor until the current event finishes, so the editor
			// opens on the entry that was just added.
			contentAssistContext
					.getControl()
					.getDisplay()
					.asyncExec(
							() -> EditRestApiPropertyHandler
									.editRestApiProperty(new StructuredSelection(
											consume)));
		}
		// The method always returns null, so this proposal asks for no selection change.
		return null;
	}
}
