/*
 * Offers one REST parameter kind as a content-assist choice. When applied to a field of a
 * parameter, it sets that parameter's kind through the undo manager. The enum name supplies the
 * proposal's texts, one of them in lower case.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.gloop.api.rest.OperationParameterType;

import org.eclipse.jface.viewers.ISelection;

public class ParameterTypeContentProposal extends RestApiContentProposal {
	private OperationParameterType paramType;

	public ParameterTypeContentProposal(OperationParameterType paramType, String category, int priority) {
		super(paramType.name(), null, paramType.name(), paramType.name().toLowerCase(), category, priority, paramType.name());
		String iconName = null;
		// Each listed kind maps to its own icon. A kind with no case leaves iconName null before
		// the image lookup.
		switch (paramType) {
			case COOKIE:
				iconName = Images.REST_COOKIE;
				break;
			case FORM:
				iconName = Images.REST_FORM;
				break;
			case HEADER:
				iconName = Images.REST_HEADER;
				break;
			case PATH:
				iconName = Images.REST_PATH;
				break;
			case QUERY:
				iconName = Images.REST_QUERY;
				break;
			default:
				break;
		}
		this.image = CoderUIPlugin.getImage(iconName);
		this.paramType = paramType;
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
		// Applies only when the selected property is a field whose parent is a parameter, and it
		// is the parent that gets the new kind. Nothing is selected afterwards.
		if (property instanceof ApiFieldPropertyObservable && property.getParent() instanceof OperationParameterObservable) {
			contentAssistContext.getUndoManager().execute(RestApiOperationFactory.createSetOperationParameterType(paramType, (OperationParameterObservable) property.getParent()));
		}
		return null;
	}

	public OperationParameterType getType() {
		return paramType;
	}
}
