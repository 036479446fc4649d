// Small working replacement of the maker's UI library (validation), written from its callers.
package io.toro.coder.ui.validation;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.core.runtime.Status;

/** A validation result; subclasses carry what their markers and quick fixes need. */
public class ValidationStatus extends Status {
    public ValidationStatus(int severity, String message) {
        super(severity, CoderUIPlugin.PLUGIN_ID, message);
    }
}
