/*
 * Quick-fix resolution labelled "Add Response" for REST API problems. apply finds the operation
 * that owns the flagged property and starts the shared new-response flow in
 * NewRestOperationResponseHandler.createResponse. When no operation can be found, it logs and
 * shows an error instead.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.ui.Images;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public class AddRestOperationResponseResolution extends RestApiProblemResolution {

	@Override
	public String getDescription() {
		return "Add Response";
	}

	@Override
	public String getLabel() {
		return "Add Response";
	}

	/**
	 * createResponse only opens its dialog over an active editor, so this fix is declared as
	 * needing one.
	 */
	@Override
	protected boolean requiresEditor() {
		return true;
	}

	@Override
	protected String getImageName() {
		return Images.ADD;
	}

	@Override
	public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker, UndoManager undoManager,
			GloopResolver gloopResolver) {
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if (operation != null) {
			NewRestOperationResponseHandler.createResponse(operation);
		} else {
			// LOG | SHOW both writes the error to the log and displays it to the user.
			StatusManager.getManager().handle(new Status(Status.ERROR,
					"io.toro.coder.gloop.apidesign.ui", "Failed to find operation from problem"),
					StatusManager.LOG | StatusManager.SHOW);
		}
	}

}
