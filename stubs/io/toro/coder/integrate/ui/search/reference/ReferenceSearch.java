// Small working replacement of the maker's library: the references search. It collects the
// ReferenceAdapters contributed to its extension point and opens a reference in the workspace.
package io.toro.coder.integrate.ui.search.reference;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.ui.util.WorkbenchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;

public final class ReferenceSearch {

    /** Each contribution is an {@code <adapter class="..."/>} element naming a ReferenceAdapter. */
    public static final String EXTENSION_POINT = "io.toro.coder.integrate.ui.search.referenceAdapters";

    private ReferenceSearch() {
    }

    public static List<ReferenceAdapter> getAdapters() {
        List<ReferenceAdapter> adapters = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            try {
                adapters.add((ReferenceAdapter) element.createExecutableExtension("class"));
            } catch (CoreException e) {
                Platform.getLog(ReferenceSearch.class).log(e.getStatus());
            }
        }
        return adapters;
    }

    /**
     * Opens the reference of the first adapter that finds one in the element (or selection); falls
     * back to the element's Reference adapter. Returns false when there is no reference.
     */
    public static boolean openReference(Object element) {
        for (ReferenceAdapter adapter : getAdapters()) {
            Reference reference = adapter.isReference(element) ? adapter.getReference(element) : null;
            if (reference != null) {
                adapter.openReference(reference);
                return true;
            }
        }
        Reference reference = Adapters.adapt(element, Reference.class);
        return reference != null && open(reference).isPresent();
    }

    /**
     * Opens the file of the reference's namespace and type: in the instance of the active resource,
     * else in the first instance holding it.
     */
    public static Optional<IEditorPart> open(Reference reference) {
        Stream<String> instances = WorkbenchUtil.getActiveResource().map(r -> Stream.of(r.getProject().getName()))
                .orElseGet(() -> Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).map(IProject::getName));
        Optional<IResource> resource = instances
                .map(instance -> CoderResourceUtil.findResource(reference.getLocation(), reference.getType(), instance, null))
                .flatMap(Optional::stream).findFirst();
        if (!resource.isPresent() || !(resource.get() instanceof IFile)) {
            StatusManager.getManager().handle(new Status(IStatus.WARNING, "io.toro.coder.integrate.ui",
                    String.format("Could not find '%s'", reference.getLocation())), StatusManager.SHOW);
            return Optional.empty();
        }
        try {
            return Optional.of(IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), (IFile) resource.get()));
        } catch (PartInitException e) {
            StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
            return Optional.empty();
        }
    }
}
