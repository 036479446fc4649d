/*
 * Quick fix that opens the type of a problem parameter for editing in the REST operation viewer of
 * the editor showing the marker's file. It needs an open editor, and does nothing if no such
 * editor is found or the editor has no operation viewer.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.part.FileEditorInput;

public class EditParameterTypeResolution extends RestApiProblemResolution {
    
    public String getDescription() {
        return "Edit type";
    }

    public String getLabel() {
        return "Edit type";
    }

    @Override
    protected boolean requiresEditor() {
        return true;
    }

    protected String getImageName() {
        return Images.EDIT;
    }

    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker, UndoManager undoManager, GloopResolver gloopResolver) {
        if (property instanceof OperationParameterObservable) {
            OperationParameterObservable parameter = (OperationParameterObservable) property;
            // The marker's resource must be a file; the editor for it is looked up by that file's
            // input.
            WorkbenchUtil.findEditor(new FileEditorInput((IFile) marker.getResource()), false).ifPresent(editorPart -> {
                RestOperationViewer operationViewer = editorPart.getAdapter(RestOperationViewer.class);
                if (operationViewer != null) {
                    // Starts editing on the type property itself rather than on the parameter row.
                    operationViewer.editElement(parameter.getTypeProperty());
                }
            });
        }
    }
}
