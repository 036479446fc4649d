/*
 * Content-assist proposal that adds a produce media type to the operation owning the selected
 * property. It prefers the first standard media type the operation does not yet produce and falls
 * back to a generated unique name. The new entry is added through the undo manager, and an inline
 * edit of it is then scheduled.
 */
package io.toro.coder.gloop.apidesign.ui.rest.produce;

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

public class ProduceContentProposal extends RestApiContentProposal {
	private static final String INFO = "A list of MIME types the APIs can produce. \n"
			+ "This is global to all APIs but can be overridden on specific API calls. \n"
			+ "Value MUST be as described under Mime Types.";
	/**
	 * Base for the fallback name when every standard media type is already produced.
	 */
	private static final String DEFAULT_PRODUCE = "produce";

	public ProduceContentProposal(String category, int priority, String sortKey) {
		super("Produce", CoderUIPlugin.getImage(Images.REST_PRODUCES), INFO, DEFAULT_PRODUCE, category, priority, sortKey);
	}

	@Override
	public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
		// When the property is not inside an operation, nothing is added and null is returned.
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			//if the media type exist, start by add one of them
			Optional<String> notExistingProduce = GloopCoreConstants.MEDIA_TYPES.stream()
				.filter(mediaType -> !operation.getProduces().contains(mediaType))
				.findFirst();
			//else add the default one
			String uniqueDefault = GloopUtil.generateUniqueStringName(operation.getProduces(), DEFAULT_PRODUCE);
			ApiPropertyObservable<String> produce = RestApiObservableFactory.makeModel(operation.getProduceList(), notExistingProduce.orElse(uniqueDefault));
			// Adding through the undo manager lets the new produce entry be removed with a single
			// undo.
			undoManager.execute(RestApiOperationFactory.createAddProduce(produce, operation.getProduceList()));
			//will ask the user to enter the value of the new property
			contentAssistContext.getControl().getDisplay().asyncExec(() -> EditRestApiPropertyHandler.editRestApiProperty(new StructuredSelection(produce)));
		}
		return null;
	}
}
