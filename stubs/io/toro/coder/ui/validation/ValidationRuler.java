// Small working replacement of the maker's UI library (validation), written from its callers.
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.core.databind.model.validation.ValidationCycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import org.eclipse.core.runtime.IStatus;

/**
 * A column of a TreeRuler: keeps the validator's statuses per element and answers them for a row,
 * those of all its descendants too while the row is collapsed.
 */
public class ValidationRuler implements ValidationCycleListener {
    private final Map<Object, List<IStatus>> statuses = new ConcurrentHashMap<>();
    private BiFunction<Object, Object, Boolean> parentAdvisor = (parent, child) -> false;

    public ValidationRuler(ModelValidator validator) {
        validator.addValidationCycleListener(this);
    }

    /** Answers whether the first element is an ancestor of the second. */
    public void setParentAdvisor(BiFunction<Object, Object, Boolean> parentAdvisor) {
        this.parentAdvisor = parentAdvisor;
    }

    public List<IStatus> getStatuses(Object element, boolean withDescendants) {
        List<IStatus> result = new ArrayList<>(statuses.getOrDefault(element, List.of()));
        if (withDescendants) {
            statuses.forEach((other, found) -> {
                if (other != element && Boolean.TRUE.equals(parentAdvisor.apply(element, other))) {
                    result.addAll(found);
                }
            });
        }
        return result;
    }

    @Override
    public void clear() {
        statuses.clear();
    }

    @Override
    public void clearStatus(Object element) {
        statuses.remove(element);
    }

    @Override
    public void putStatus(Object element, IStatus status) {
        statuses.computeIfAbsent(element, k -> new CopyOnWriteArrayList<>()).add(status);
    }

    @Override
    public void validationDone() {
    }
}
