// Small working replacement of the maker's library: told about each validation cycle of a ModelValidator.
package io.toro.coder.core.databind.model.validation;

import org.eclipse.core.runtime.IStatus;

public interface ValidationCycleListener {
    /** All statuses are dropped (a full validation starts). */
    void clear();

    /** The statuses of one element are dropped (it is validated again). */
    void clearStatus(Object element);

    void putStatus(Object element, IStatus status);

    void validationDone();
}
