/*
 * Quick fix that deletes the flagged property by running a delete operation through the undo
 * manager. Its label and description are built from a label given at construction.
 */
package io.toro.coder.gloop.apidesign.ui.rest.quickfix;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.ui.Images;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IMarker;

public class DeletePropertyResolution extends RestApiProblemResolution {
    
    /**
     * Label inserted into the fix's texts; for example, "summary" gives "Delete summary" and
     * "Delete summary value".
     */
    private String propertyLabel;
    
    public DeletePropertyResolution(String propertyLabel) {
        this.propertyLabel = propertyLabel;
    }

    public String getDescription() {
        return "Delete " + propertyLabel + " value";
    }

    public String getLabel() {
        return "Delete " + propertyLabel;
    }

    @Override
    protected String getImageName() {
        return Images.DELETE;
    }

    @Override
    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker,
            UndoManager undoManager, GloopResolver gloopResolver) {
        // The restApi, marker and resolver arguments are not used; only the property decides what
        // is deleted.
        undoManager.execute(RestApiOperationFactory.createDelete(property));
    }

}
