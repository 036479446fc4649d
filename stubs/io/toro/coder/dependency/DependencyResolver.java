// Small working replacement of the maker's library: finds a file that a package needs among the
// packages of its instance (/<instance>/<package>/code/...).
package io.toro.coder.dependency;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DependencyResolver {

    /** Looks for code/<codePath> in the package, then in the other packages below root. */
    public Resolution resolveDependency(IContainer root, String packageName, IPath codePath) {
        IPath relative = new Path("code").append(codePath);
        if (root == null) {
            return new Resolution(Resolution.Status.NOT_FOUND, null);
        }
        if (packageName != null && root.getFolder(new Path(packageName)).getFile(relative).exists()) {
            return new Resolution(Resolution.Status.FOUND, root.getFolder(new Path(packageName)).getFile(relative).getFullPath());
        }
        try {
            for (IResource member : root.members()) {
                if (member instanceof IFolder && ((IFolder) member).getFile(relative).exists()) {
                    return new Resolution(Resolution.Status.MISSING_DEPENDENCY, ((IFolder) member).getFile(relative).getFullPath());
                }
            }
        } catch (CoreException e) {
            // an unreadable root holds nothing
        }
        return new Resolution(Resolution.Status.NOT_FOUND, null);
    }
}
