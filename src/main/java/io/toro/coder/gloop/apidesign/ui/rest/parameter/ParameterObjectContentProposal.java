/*
 * Offers one input-model property as a content-assist choice and, when applied, ties a REST
 * parameter to that property's name. Label, image, key, category, priority and sort key all
 * forward to a wrapped property proposal. apply is the only behaviour of its own, and it makes its
 * changes through the undo manager.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.fork.PropertyContentProposal;
import io.toro.coder.ui.contentassist.ContentAssistContext;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ParameterObjectContentProposal extends RestApiContentProposal {
	/**
	 * Created once in the constructor; it also holds the Gloop object whose name apply uses.
	 */
	private PropertyContentProposal delegate;

	public ParameterObjectContentProposal(GloopObjectObservable<?> gloopObject, String category, int priority) {
		delegate = new PropertyContentProposal(category, priority, gloopObject);
	}

	@Override
	public StyledString getLabel() {
		return delegate.getLabel();
	}

	@Override
	public String getInformation() {
		return delegate.getInformation();
	}

	@Override
	public String getKey() {
		return delegate.getKey();
	}

	@Override
	public String getCategory() {
		return delegate.getCategory();
	}

	@Override
	public int getPriority() {
		return delegate.getPriority();
	}

	@Override
	public String getSortKey() {
		return delegate.getSortKey();
	}

	@Override
	public Image getImage() {
		return delegate.getImage();
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
		// If body parameter, create or edit that one
		if (property instanceof OperationBodyParameterObservable) {
			OperationBodyParameterObservable bodyParam = (OperationBodyParameterObservable) property;
			// The body parameter is set from the property's name, and null is returned, so no new
			// selection is made.
			undoManager.execute(RestApiOperationFactory.createSetOperationParameter(getGloopObject().getName(), bodyParam));
		}
		// Else it's a property parameter
		else
		if (property instanceof OperationParameterObservable) {
			OperationParameterObservable param = (OperationParameterObservable) property;
			// If found, select the existing property param
			Optional<OperationParameterObservable> foundParam = param.getOperation().getParametersObservable().stream().filter(p -> Objects.equals(p.getName(), getGloopObject().getName())).findFirst();
			// Names are compared with Objects.equals, so a null name matches only a null name. The
			// first match is selected and nothing is changed.
			if (foundParam.isPresent())
				return new StructuredSelection(foundParam.get());
			// Otherwise create the selected property and select that
			OperationParameterObservable paramProp = null;
			if (property instanceof OperationParameterObservable)
				paramProp = (OperationParameterObservable) property;
			else if (property.getParent() instanceof OperationParameterObservable)
				paramProp = (OperationParameterObservable) property.getParent();
			if (paramProp != null) {
				// Records the chosen property's name on the parameter through an undoable
				// operation, then selects the edited property.
				undoManager.execute(RestApiOperationFactory.createSetOperationParameter(getGloopObject().getName(), paramProp));
				return new StructuredSelection(property);
			}
			// Otherwise create the selected parameter and select that
			undoManager.execute(RestApiOperationFactory.createSetOperationParameter(getGloopObject().getName(), param));
			return new StructuredSelection(param);
		}
		return null;
	}

	/**
	 * Lets apply and callers read the object the wrapped proposal was built for.
	 */
	public GloopObjectObservable<?> getGloopObject() {
		return delegate.getGloopObject();
	}
}
