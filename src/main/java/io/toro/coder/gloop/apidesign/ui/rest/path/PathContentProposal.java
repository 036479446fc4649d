/*
 * Content-assist proposal that, when applied, adds a placeholder "/" path to the REST API through
 * the undo manager and then opens it for editing. The edit is posted with asyncExec on the display
 * of the assist control, so it runs after the current event has been handled. apply returns null
 * in every case.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.EditRestApiPropertyHandler;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.gloop.api.rest.Path;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class PathContentProposal extends RestApiContentProposal {

    private static final String INFO = "Holds the relative paths to the individual endpoints. \nThe path is appended to the basePath in order to construct the full URL. \nThe Paths may be empty, due to ACL constraints.";

    /**
     * May be null, in which case apply adds nothing and opens no editor.
     */
    private RestApiObservable restApi = null;

    public PathContentProposal(String category, int priority, String sortKey,
            RestApiObservable restApi) {
        super("Path", CoderUIPlugin.getImage(Images.REST_PATH), INFO, "path", category,
                priority, sortKey);
        this.restApi = restApi;
    }

    @Override
    public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
        if (restApi != null) {
            // The new path starts as a lone "/" and is added as an undoable operation before
            // editing begins, so one undo removes it again.
            PathObservable path = RestApiObservableFactory.makePath(restApi, new Path("/"));
            undoManager.execute(RestApiOperationFactory.createAddPath(path, restApi.getPathsObservable()));
            contentAssistContext.getControl().getDisplay()
            .asyncExec(() -> EditRestApiPropertyHandler.editRestApiProperty(new StructuredSelection(path)));
        }
        return null;
    }
}
