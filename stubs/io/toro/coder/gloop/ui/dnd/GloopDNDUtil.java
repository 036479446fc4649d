// Small working replacement of the maker's library: checks a dropped service file against a gloop resolver.
package io.toro.coder.gloop.ui.dnd;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public final class GloopDNDUtil {

    private GloopDNDUtil() {
    }

    /** True when the file's service can be resolved, i.e. it lies where the resolver reaches. */
    public static boolean validateFile(GloopResolver resolver, IFile file) {
        if (resolver == null || file == null || !file.exists()) {
            return false;
        }
        try {
            return resolver.resolveService(CoderResourceUtil.getNamespace(file)) != null;
        } catch (GloopException | RuntimeException e) {
            StatusManager.getManager().handle(new Status(IStatus.WARNING, "io.toro.coder.gloop.ui",
                    String.format("'%s' cannot be used here: %s", file.getFullPath(), e.getMessage())), StatusManager.SHOW);
            return false;
        }
    }
}
