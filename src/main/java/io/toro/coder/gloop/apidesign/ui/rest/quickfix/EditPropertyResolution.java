/*
 * Quick fix that opens the flagged property for editing in the editor that holds the marker's
 * file. A property whose parent is external documentation is edited through RestApiEditor's
 * documentation URL editor. Any other property is edited through the editor's RestOperationViewer
 * adapter.
 */
package io.toro.coder.gloop.apidesign.ui.rest.quickfix;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class EditPropertyResolution extends RestApiProblemResolution {

    /**
     * Label inserted into the fix's texts; for example, "summary" gives "Edit summary" and "Edit
     * summary value".
     */
    private String propertyLabel;
    
    public EditPropertyResolution(String propertyLabel) {
        this.propertyLabel = propertyLabel;
    }
    
    public String getDescription() {
        return "Edit " + propertyLabel +" value";
    }

    public String getLabel() {
        return "Edit " + propertyLabel;
    }

    @Override
    protected boolean requiresEditor() {
        // Reports to the base resolution that this fix needs an editor.
        return true;
    }

    @Override
    protected String getImageName() {
        return Images.EDIT;
    }

    @Override
    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker,
            UndoManager undoManager, GloopResolver gloopResolver) {
        
        // The marker's resource is cast to IFile; if no matching editor is found, the fix does
        // nothing.
        Optional<IEditorPart> editorPart = WorkbenchUtil.findEditor(new FileEditorInput((IFile) marker.getResource()), false);
        editorPart.ifPresent(editor -> {
            // A documentation URL is edited on the Documentation page, or in its tag's dialog, not in the tree.
            if (editor instanceof RestApiEditor && property.getParent() instanceof ExternalDocumentationObservable) {
                ((RestApiEditor) editor).editDocumentationUrl((ExternalDocumentationObservable) property.getParent());
                // Returning here keeps the documentation URL from also being sent to the operation
                // viewer.
                return;
            }
            // Editors without a RestOperationViewer adapter return null, and then nothing is
            // edited.
            RestOperationViewer operationViewer = editor.getAdapter(RestOperationViewer.class);
            if(operationViewer != null) {
                operationViewer.editElement(property);
            }
        });

        
    }

}
