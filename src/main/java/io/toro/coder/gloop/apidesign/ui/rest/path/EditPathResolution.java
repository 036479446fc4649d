/*
 * Quick-fix resolution that, for a problem marker on an operation parameter, opens the path owning
 * that parameter's operation for editing. It works through the editor that is already showing the
 * marker's file. apply derives the path, finds that editor, adapts it to the REST operation viewer
 * and asks the viewer to edit the path. If any step yields nothing it silently does nothing, and
 * it never uses the undo manager or resolver it is handed.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.part.FileEditorInput;

public class EditPathResolution extends RestApiProblemResolution {

    @Override
    public String getDescription() {
        return "Edit path value";
    }

    @Override
    public String getLabel() {
        return "Edit path";
    }

    @Override
    protected boolean requiresEditor() {
        // Reports that this fix needs an editor, matching apply, which acts only through the
        // editor found for the marker's file.
        return true;
    }

    @Override
    protected String getImageName() {
        return Images.EDIT;
    }

    @Override
    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker, UndoManager undoManager, GloopResolver gloopResolver) {
        PathObservable path = findPath(property);
        if (path != null) {
            // The marker's resource must be a file: it is cast to IFile to build the editor input
            // used to look up the open editor, and an absent editor ends the fix.
            WorkbenchUtil.findEditor(new FileEditorInput((IFile) marker.getResource()), false)
                    .ifPresent(editorPart -> {
                        RestOperationViewer operationViewer = editorPart.getAdapter(RestOperationViewer.class);
                        // An editor that cannot be adapted to the operation viewer is skipped
                        // without any message.
                        if (operationViewer != null) {
                            operationViewer.editElement(path);
                        }
                    });
        }
    }

    /**
     * Returns the path holding the parameter's operation, or null for any property that is not an
     * operation parameter, which turns apply into a no-op.
     */
    private PathObservable findPath(ApiPropertyObservable<?> property) {
        if (property instanceof OperationParameterObservable) {
            return ((OperationParameterObservable) property).getOperation().getPathObservable();
        }
        return null;
    }
}
