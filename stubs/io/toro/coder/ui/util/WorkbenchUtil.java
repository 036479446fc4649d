// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.statushandlers.StatusManager;

/** Lookups in the running workbench; each answers empty when there is no workbench, window or match. */
public final class WorkbenchUtil {
    private WorkbenchUtil() {
    }

    public static Optional<IWorkbenchWindow> getActiveWindow() {
        return PlatformUI.isWorkbenchRunning()
            ? Optional.ofNullable(PlatformUI.getWorkbench().getActiveWorkbenchWindow()) : Optional.empty();
    }

    public static Optional<IWorkbenchPage> getActivePage() {
        return getActiveWindow().map(IWorkbenchWindow::getActivePage);
    }

    public static Optional<IEditorPart> getActiveEditor() {
        return getActivePage().map(IWorkbenchPage::getActiveEditor);
    }

    /** The active editor when it has the given id and class. */
    public static <T> Optional<T> getActiveEditor(String id, Class<T> type) {
        return getActiveEditor().filter(editor -> id.equals(editor.getSite().getId())).filter(type::isInstance)
            .map(type::cast);
    }

    /** The resource of the active editor, else the first selected element that adapts to a resource. */
    public static Optional<IResource> getActiveResource() {
        Optional<IResource> resource = getActiveEditor().map(editor -> ResourceUtil.getResource(editor.getEditorInput()));
        if (resource.isPresent()) {
            return resource;
        }
        return getActiveWindow().map(window -> window.getSelectionService().getSelection())
            .filter(IStructuredSelection.class::isInstance)
            .map(selection -> Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class));
    }

    /** The instance named after the active resource's project. */
    public static Optional<IntegrateInstance> getActiveIntegrateInstance() {
        IntegrateInstanceStore store = CoderServiceUtil.getBundleService(IntegrateInstanceStore.class);
        return store == null ? Optional.empty()
            : getActiveResource().flatMap(resource -> store.getInstanceByName(resource.getProject().getName()));
    }

    public static Optional<IEditorPart> findEditor(IEditorInput input, boolean activate) {
        Optional<IEditorPart> editor = getActivePage().map(page -> page.findEditor(input));
        if (activate) {
            editor.ifPresent(part -> part.getSite().getPage().activate(part));
        }
        return editor;
    }

    /** Opens the input in the editor registered for it (by content type and name). */
    public static Optional<IEditorPart> openEditor(IEditorInput input) {
        return openEditor(input, null);
    }

    public static Optional<IEditorPart> openEditor(IEditorInput input, String editorId) {
        return getActivePage().map(page -> {
            try {
                if (editorId != null) {
                    return page.openEditor(input, editorId);
                }
                return IDE.openEditor(page, ResourceUtil.getFile(input));
            } catch (PartInitException e) {
                StatusManager.getManager().handle(e, "io.toro.coder.ui");
                return null;
            }
        });
    }
}
