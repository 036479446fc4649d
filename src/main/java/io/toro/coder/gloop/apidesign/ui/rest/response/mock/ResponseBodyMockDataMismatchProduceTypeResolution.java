/*
 * Offers a quick fix that adds the media type given at construction to the produce list of the
 * REST operation that owns the flagged property. The edit goes through the undo manager, so it can
 * be undone. The menu label names that same media type.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response.mock;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IMarker;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

@Accessors(AccessorType.NONE)
public class ResponseBodyMockDataMismatchProduceTypeResolution extends RestApiProblemResolution {
	
	/**
	 * Media type to add, such as "text/plain", which is also the key that
	 * ResponseBodyMockValidationRule attaches to its produce-mismatch warning; it is fixed at
	 * construction and used for both the new entry and the label.
	 */
	private final String mediaType;
	
	public ResponseBodyMockDataMismatchProduceTypeResolution(String mediaType) {
		this.mediaType = mediaType;
	}

	@Override
	public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker,
			@Extension UndoManager undoManager, GloopResolver gloopResolver) {
		// Finds the operation that owns the property; when the property has no such operation the
		// fix does nothing.
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			// Builds the new produce entry as a model under the operation's produce list, then
			// adds it through an add-produce operation run by undoManager, which puts the change
			// on the undo stack.
			undoManager.execute(RestApiOperationFactory.createAddProduce(RestApiObservableFactory.makeModel((ApiPropertyObservable) operation.getProduceList(), mediaType), operation.getProduceList()));
		}
	}

	@Override
	public String getImageName() {
		return "add";
	}

	@Override
	public String getDescription() {
		// The description is just the label text.
		return getLabel();
	}

	@Override
	public String getLabel() {
		// For mediaType "text/plain" this yields "Add produce 'text/plain' " with a trailing
		// space.
		StringConcatenation builder = new StringConcatenation();
		builder.append("Add produce \'");
		builder.append(mediaType);
		builder.append("\' ");
		return builder.toString();
	}
	
	
}
