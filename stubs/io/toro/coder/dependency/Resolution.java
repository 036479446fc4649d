// Small working replacement of the maker's library: where a file needed by a package was found.
package io.toro.coder.dependency;

import org.eclipse.core.runtime.IPath;

public class Resolution {
    public enum Status {
        /** In the package itself. */
        FOUND,
        /** Only in another package of the instance, which the package does not depend on. */
        MISSING_DEPENDENCY,
        /** In no package of the instance. */
        NOT_FOUND
    }

    private final Status status;
    private final IPath path;

    public Resolution(Status status, IPath path) {
        this.status = status;
        this.path = path;
    }

    public Status getStatus() {
        return status;
    }

    /** The full workspace path of the file found, or null. */
    public IPath getPath() {
        return path;
    }
}
