// Small working replacement of the maker's library: base of the wizards that create a file in an
// instance's code folder.
package io.toro.coder.integrate.ui.resource;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.coder.ui.wizard.AbstractCoderWizard;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public abstract class AbstractNewFileWizard extends AbstractCoderWizard {

    /** Whether createFile opens the new file in its editor. */
    protected boolean openOnCreation = true;

    public AbstractNewFileWizard(String title, ImageDescriptor image) {
        super(title, image);
    }

    public CoderHttpService getHttpService() {
        return CoderServiceUtil.getBundleService(CoderHttpService.class);
    }

    public IntegrateInstanceStore getIntegrateInstanceStore() {
        return getIntegrateInstanceManager().getIntegrateInstanceStore();
    }

    /**
     * The selected folder, the folder of a selected file, or for a selected project (or package
     * folder) its first code folder.
     */
    public Optional<IFolder> getSelectedFolder() {
        Object element = selection == null ? null : selection.getFirstElement();
        IResource resource = element instanceof IResource ? (IResource) element : null;
        if (resource instanceof IFile) {
            resource = resource.getParent();
        }
        if (resource instanceof IProject || resource instanceof IFolder && !isInsideCodeFolder(resource)) {
            resource = findCodeFolder((IContainer) resource);
        }
        return resource instanceof IFolder ? Optional.of((IFolder) resource) : Optional.empty();
    }

    private static boolean isInsideCodeFolder(IResource resource) {
        for (IResource r = resource; r != null; r = r.getParent()) {
            if (CoderResourceUtil.isCodeFolder(r)) {
                return true;
            }
        }
        return false;
    }

    private static IFolder findCodeFolder(IContainer container) {
        try {
            if (CoderResourceUtil.isCodeFolder(container)) {
                return (IFolder) container;
            }
            IResource[] members = container.isAccessible() ? container.members() : new IResource[0];
            Arrays.sort(members, (a, b) -> a.getName().compareTo(b.getName()));
            for (IResource member : members) {
                IFolder found = member instanceof IFolder && member.getFullPath().segmentCount() <= 3
                        ? findCodeFolder((IContainer) member) : null;
                if (found != null) {
                    return found;
                }
            }
        } catch (CoreException e) {
            // an unreadable folder holds no code folder we can use
        }
        return null;
    }

    /**
     * Writes location/name.extension (creating missing folders), reveals it and, when
     * openOnCreation, opens it. An existing file or a failure is reported and gives false.
     */
    protected boolean createFile(String content, String name, String extension, String location) {
        IPath path = IPath.fromPortableString(location).append(name).addFileExtension(extension);
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        try {
            if (file.exists()) {
                throw new CoreException(Status.error(String.format("'%s' already exists", path)));
            }
            createFolders(file.getParent());
            file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
        } catch (CoreException e) {
            ErrorDialog.openError(getShell(), "Error", "Could not create " + path, e.getStatus());
            return false;
        }
        if (workbench != null && workbench.getActiveWorkbenchWindow() != null) {
            BasicNewResourceWizard.selectAndReveal(file, workbench.getActiveWorkbenchWindow());
            if (openOnCreation) {
                try {
                    IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(), file);
                } catch (CoreException e) {
                    ErrorDialog.openError(getShell(), "Error", "Could not open " + path, e.getStatus());
                }
            }
        }
        return true;
    }

    private static void createFolders(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }
}
