/*
 * Command handler that adds a new path to the REST API behind the current selection. execute needs
 * an adaptable RestApiObservable, an active RestApiEditor and an active undo manager. It then runs
 * the wizard through addRestPath, records the addition as an undoable operation, and selects and
 * expands the new path in the editor's tree. addRestPath is static and only builds the path
 * observable from the wizard result; adding it to the API is left to the caller.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewRestPathHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbench workbench = HandlerUtil.getActiveWorkbenchWindow(event).getWorkbench();
        IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
        RestApiObservable restApi = Adapters.adapt(selection, RestApiObservable.class);

        IEditorPart apiEditor = HandlerUtil.getActiveEditor(event);
        // Without an adaptable API, or with any other kind of editor, the command does nothing and
        // returns null.
        if (restApi != null && apiEditor instanceof RestApiEditor) {
            RestApiEditor restApiEditor = (RestApiEditor) apiEditor;
            // If no undo manager is active, the wizard is never opened.
            GloopHandlerUtil.getActiveUndoManager(event)
                    .ifPresent(undoManager -> {
                        PathObservable path = addRestPath(
                                restApiEditor.getOperationsViewer().getShell(),
                                restApiEditor.getApiFile().getFullPath().toString(),
                                restApi,
                                workbench,
                                selection);
                        if (path != null) {
                            // The path enters the model only through the undo manager, so the
                            // addition can be undone; it is then selected and expanded one level
                            // in the operations tree.
                            undoManager.execute(RestApiOperationFactory.createAddPath(path, restApi.getPathsObservable()));
                            TreeViewer viewer = restApiEditor.getOperationsViewer().getTreeViewer();
                            viewer.setSelection(new StructuredSelection(path), true);
                            viewer.expandToLevel(path, 1);
                        }
                    });
        }
        return null;
    }

    public static PathObservable addRestPath(Shell shell, String location, RestApiObservable restApi, IWorkbench workbench, IStructuredSelection selection) {
        PathObservable result = null;
        // Existing paths are reduced to a set of path strings so the path page can flag an exact
        // duplicate.
        NewRestApiPathWizard newRestPathWizard = new NewRestApiPathWizard(location,
                restApi.getPaths().stream().map(Path::getPath).collect(Collectors.toSet()), restApi.getBasePath());
        newRestPathWizard.init(workbench, selection);
        WizardDialog wizardDialog = new WizardDialog(shell, newRestPathWizard);
        // Cancelling returns null; OK builds a path from the wizard's value, which the path page
        // has already prefixed with "/" if needed.
        if (wizardDialog.open() == Window.OK) {
            result = RestApiObservableFactory.makePath(restApi, new Path(newRestPathWizard.getPath()));
            Object service = newRestPathWizard.getService();
            // Operations are generated only when the chosen service is Gloop service metadata,
            // using its output; any other service, or none, leaves the path as makePath created
            // it.
            if (service instanceof GloopServiceMetadata) {
                GloopServiceMetadata gloopServiceMetadata = (GloopServiceMetadata) service;
                RestApiObservableFactory.populatePathObservable(result, newRestPathWizard.getOperations(),
                        gloopServiceMetadata, gloopServiceMetadata.getOutput());
            }
        }
        return result;
    }
}
