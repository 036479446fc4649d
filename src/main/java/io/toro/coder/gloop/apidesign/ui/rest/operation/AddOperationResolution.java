/*
 * Offers an "Add operation" quick fix for REST API problem markers. When applied, it finds the
 * REST path that owns the flagged property and passes it to
 * NewRestOperationHandler.createOperation. If no path can be found, it logs the failure and
 * reports it to the user through the workbench status manager.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.ui.Images;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public class AddOperationResolution extends RestApiProblemResolution {

    @Override
    public String getDescription() {
        return "Add operation";
    }

    @Override
    public String getLabel() {
        return "Add operation";
    }

    @Override
    protected boolean requiresEditor() {
        return true;
    }

    @Override
    protected String getImageName() {
        return Images.ADD;
    }

    @Override
    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker,
            UndoManager undoManager, GloopResolver gloopResolver) {
        // The path comes only from the property the marker points at. The marker, undo manager and
        // resolver arguments are not used here.
        PathObservable path = RestApiUtil.getRestPath(property);
        if (path != null) {
            NewRestOperationHandler.createOperation(path);
        } else {
            // LOG combined with SHOW both records the error in the log and reports it to the user.
            StatusManager.getManager().handle(
                    new Status(IStatus.ERROR, "io.toro.coder.gloop.apidesign.ui", "Failed to find path from problem"),
                    StatusManager.LOG | StatusManager.SHOW);
        }
    }
}
