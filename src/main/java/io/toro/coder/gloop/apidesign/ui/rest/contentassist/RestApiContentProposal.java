/*
 * A base class for REST API proposals. It turns the generic apply(context) into a typed apply that
 * receives the context, its undo manager and the target as an ApiPropertyObservable. The
 * constructors pass their arguments straight to DefaultContentProposal.
 */
package io.toro.coder.gloop.apidesign.ui.rest.contentassist;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.DefaultContentProposal;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;

public abstract class RestApiContentProposal extends DefaultContentProposal {
	public RestApiContentProposal() {
		super();
	}

	public RestApiContentProposal(String label, Image image, String info,
			String key, String category, int priority, String sortKey) {
		super(label, image, info, key, category, priority, sortKey);
	}

	public RestApiContentProposal(String label, Image image, String info,
			String key, String category, int priority) {
		super(label, image, info, key, category, priority);
	}

	public RestApiContentProposal(String label, Image image, String info,
			String key, String category) {
		super(label, image, info, key, category);
	}

	@Override
	public ISelection apply(ContentAssistContext contentAssistContext) {
		// A target of any other type reaches the typed apply as null, so overrides must handle a
		// null property.
		ApiPropertyObservable<?> property = null;
		if (contentAssistContext.getTarget() instanceof ApiPropertyObservable) {
			property = (ApiPropertyObservable<?>) contentAssistContext
					.getTarget();
		}
		return apply(contentAssistContext, contentAssistContext
				.getUndoManager(), property);
	}

	/**
	 * By default nothing is changed and no selection is returned. Subclasses override this method
	 * to make the actual edit.
	 */
	protected ISelection apply(ContentAssistContext contentAssistContext,
			UndoManager undoManager, ApiPropertyObservable<?> property) {
		return null;
	}
}
