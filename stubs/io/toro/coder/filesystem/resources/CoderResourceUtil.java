// Small working replacement of the maker's library: the workspace layout of integration
// instances, /<instance>/<package>/code/<namespace path>.<extension>.
package io.toro.coder.filesystem.resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class CoderResourceUtil {
    public static final String CODE_FOLDER = "code";

    private CoderResourceUtil() {
    }

    public static String getInstanceName(IPath path) {
        return path == null || path.segmentCount() < 1 ? null : path.segment(0);
    }

    public static String getInstanceName(String path) {
        return path == null ? null : getInstanceName(new Path(path));
    }

    public static String getIntegratePackageName(IPath path) {
        return path == null || path.segmentCount() < 2 ? null : path.segment(1);
    }

    public static String getIntegratePackageName(String path) {
        return path == null ? null : getIntegratePackageName(new Path(path));
    }

    /** The location below the package folder, e.g. /inst/pkg/code/a gives code/a. */
    public static IPath getPathFromIntegratePackage(String path) {
        return new Path(path).makeRelative().removeFirstSegments(2);
    }

    /** /inst/pkg/code/acme/Users.api gives acme.Users; null when the path is not below a code folder. */
    public static String getNamespace(IPath path) {
        if (path == null || path.segmentCount() < 4 || !CODE_FOLDER.equals(path.segment(2))) {
            return null;
        }
        return path.removeFirstSegments(3).removeFileExtension().makeRelative().toString().replace('/', '.');
    }

    public static String getNamespace(IFile file) {
        return file == null ? null : getNamespace(file.getFullPath());
    }

    public static String namespaceToPath(String namespace) {
        return namespace.replace('.', '/');
    }

    public static String getNameFromNamespace(String namespace) {
        return namespace.substring(namespace.lastIndexOf('.') + 1);
    }

    /** True for the folder /<instance>/<package>/code. */
    public static boolean isCodeFolder(IResource resource) {
        IPath path = resource.getFullPath();
        return resource.getType() == IResource.FOLDER && path.segmentCount() == 3 && CODE_FOLDER.equals(path.segment(2));
    }

    /**
     * The file of a namespace with the given extension (type) in the instance: first in the given
     * package, when there is one, then in any package of the instance.
     */
    public static Optional<IResource> findResource(String namespace, String type, String instanceName, String packageName) {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(instanceName);
        if (!project.isAccessible()) {
            return Optional.empty();
        }
        IPath relative = new Path(CODE_FOLDER).append(namespaceToPath(namespace)).addFileExtension(type);
        List<IResource> packages = new ArrayList<>();
        if (packageName != null) {
            packages.add(project.getFolder(packageName));
        }
        try {
            packages.addAll(Arrays.asList(project.members()));
        } catch (CoreException e) {
            // an unreadable instance offers only the given package
        }
        for (IResource member : packages) {
            if (member instanceof IFolder && ((IFolder) member).getFile(relative).exists()) {
                return Optional.of(((IFolder) member).getFile(relative));
            }
        }
        return Optional.empty();
    }
}
