// Small working replacement of the maker's library: turns exceptions into statuses.
package io.toro.coder.core.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public final class ExceptionUtil {
    private static final String PLUGIN_ID = "io.toro.coder.core";

    private ExceptionUtil() {
    }

    /** An error status with the message, holding one child per cause in the exception's chain. */
    public static MultiStatus createMultiStatus(String message, Throwable exception) {
        MultiStatus status = new MultiStatus(PLUGIN_ID, 0, message, exception);
        for (Throwable t = exception; t != null; t = t.getCause() == t ? null : t.getCause()) {
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, t.getClass().getName() + ": " + t.getLocalizedMessage()));
        }
        return status;
    }

    public static IStatus toStatus(String message, Throwable exception) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message, exception);
    }
}
