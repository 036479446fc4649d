// Small working replacement of the maker's UI library (validation), written from its callers.
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.ValidationCycleListener;
import io.toro.coder.ui.control.ruler.TreeRuler;

import org.eclipse.core.runtime.IStatus;

/** Repaints the ruler once a validation cycle is done. */
public class TreeRulerRefreshValidationAdapter implements ValidationCycleListener {
    private final TreeRuler treeRuler;

    public TreeRulerRefreshValidationAdapter(TreeRuler treeRuler) {
        this.treeRuler = treeRuler;
    }

    @Override
    public void clear() {
    }

    @Override
    public void clearStatus(Object element) {
    }

    @Override
    public void putStatus(Object element, IStatus status) {
    }

    @Override
    public void validationDone() {
        if (!treeRuler.isDisposed()) {
            treeRuler.getDisplay().asyncExec(() -> {
                if (!treeRuler.isDisposed()) {
                    treeRuler.updateRulers();
                }
            });
        }
    }
}
