/*
 * A quick fix that renames one path placeholder to a suggested name. It rewrites the key path of
 * the path entry through an undoable property-set operation. The label and description both read
 * from the same two names given at construction.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.gloop.core.operation.SetPropertyOperation;
import io.toro.coder.ui.Images;
import io.toro.gloop.resolver.GloopResolver;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IMarker;

public class ReplacePathParameterWithSuggestionResolution extends RestApiProblemResolution {
	private String suggestedPathParameter;
	private String targetPathParameter;

	public ReplacePathParameterWithSuggestionResolution(String targetPathParameter, String suggestedPathParameter) {
		this.targetPathParameter = targetPathParameter;
		this.suggestedPathParameter = suggestedPathParameter;
	}

	@Override
	public String getDescription() {
		return getLabel();
	}

	@Override
	public String getLabel() {
		return String.format("Replace path parameter '%s' with '%s'", targetPathParameter, suggestedPathParameter);
	}

	@Override
	protected String getImageName() {
		return Images.REST_PARAMETERS;
	}

	@Override
	public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker, UndoManager undoManager, GloopResolver gloopResolver) {
		// Any other property type is ignored and nothing is changed.
		if (property instanceof PathObservable) {
			PathObservable path = (PathObservable) property;
			// The braces are part of the search text, so only placeholders are renamed, and every
			// occurrence is renamed. Example: "/u/{uid}/uid" with target "uid" and suggestion "id"
			// becomes "/u/{id}/uid".
			String newPath = StringUtils.replace(path.getKeyPath(), "{" + targetPathParameter + "}", "{" + suggestedPathParameter + "}");
			// Running the change through the undo manager lets the rename be undone like a normal
			// edit of "keyPath".
			undoManager.execute(new SetPropertyOperation((PropertyObservable) property, "keyPath", newPath));
		}
	}

}
