// Small working replacement of the maker's library: one check applied to the elements it matches.
package io.toro.coder.core.databind.model.validation;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public interface ValidationRule {
    boolean match(Object element, ValidationContext context);

    List<IStatus> validate(Object element, ValidationContext context);
}
