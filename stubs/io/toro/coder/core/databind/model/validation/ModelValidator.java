// Small working replacement of the maker's library: runs validation rules over a model tree whose
// children come from a content provider, keeps the statuses per element and reports each cycle.
package io.toro.coder.core.databind.model.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ModelValidator {
    private final Function<Object, Collection<Object>> contentProvider;
    private BiFunction<Object, ValidationContext, ValidationContext> contextFactory = (element, parent) -> parent;
    private final List<ValidationRule> rules = new CopyOnWriteArrayList<>();
    private final List<ValidationCycleListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Object, List<IStatus>> statuses = new LinkedHashMap<>();
    /** The children each element had at its last walk, to drop the statuses of elements removed since. */
    private final Map<Object, List<Object>> lastChildren = new IdentityHashMap<>();

    public ModelValidator(Function<Object, Collection<Object>> contentProvider) {
        this.contentProvider = contentProvider;
    }

    public void setContextFactory(BiFunction<Object, ValidationContext, ValidationContext> contextFactory) {
        this.contextFactory = contextFactory;
    }

    public void addRules(ValidationRule[] newRules) {
        Collections.addAll(rules, newRules);
    }

    public void addValidationCycleListener(ValidationCycleListener listener) {
        listeners.add(listener);
    }

    public void removeValidationCycleListener(ValidationCycleListener listener) {
        listeners.remove(listener);
    }

    /** Maps an element to the key its statuses are stored under; the element itself by default. */
    public Function<Object, Object> getKeyProvider() {
        return Function.identity();
    }

    /** Validates the tree below root from scratch: earlier statuses are all dropped. */
    public void validate(Object root) {
        validate(root, new NullProgressMonitor());
    }

    /** Walks never interleave: a job's walk and one on the UI thread take turns. */
    public synchronized void validate(Object root, IProgressMonitor monitor) {
        synchronized (statuses) {
            statuses.clear();
        }
        lastChildren.clear();
        listeners.forEach(ValidationCycleListener::clear);
        walk(root, null, monitor);
        listeners.forEach(ValidationCycleListener::validationDone);
    }

    /** Validates again the subtree of element; statuses of other elements are kept. */
    public synchronized void validateElement(Object element, IProgressMonitor monitor) {
        Set<Object> removed = subtree(element, Collections.newSetFromMap(new IdentityHashMap<>()));
        walk(element, null, monitor);
        removed.removeAll(subtree(element, Collections.newSetFromMap(new IdentityHashMap<>())));
        for (Object gone : removed) {
            synchronized (statuses) {
                statuses.remove(getKeyProvider().apply(gone));
            }
            lastChildren.remove(gone);
            listeners.forEach(l -> l.clearStatus(gone));
        }
        listeners.forEach(ValidationCycleListener::validationDone);
    }

    /** Validates the subtree of element in a background job. */
    public void scheduleValidation(Object element) {
        Job job = Job.create("Validating", monitor -> {
            validateElement(element, monitor);
            return Status.OK_STATUS;
        });
        job.setSystem(true);
        job.schedule();
    }

    public boolean hasStatus() {
        synchronized (statuses) {
            return !statuses.isEmpty();
        }
    }

    public List<IStatus> getAllStatuses() {
        synchronized (statuses) {
            List<IStatus> all = new ArrayList<>();
            statuses.values().forEach(all::addAll);
            return all;
        }
    }

    public List<IStatus> getStatuses(Object element) {
        synchronized (statuses) {
            return new ArrayList<>(statuses.getOrDefault(getKeyProvider().apply(element), Collections.emptyList()));
        }
    }

    private Set<Object> subtree(Object element, Set<Object> into) {
        if (into.add(element)) {
            lastChildren.getOrDefault(element, Collections.emptyList()).forEach(child -> subtree(child, into));
        }
        return into;
    }

    private void walk(Object element, ValidationContext parentContext, IProgressMonitor monitor) {
        if (element == null || monitor.isCanceled()) {
            return;
        }
        ValidationContext context = contextFactory.apply(element, parentContext);
        List<IStatus> found = new ArrayList<>();
        for (ValidationRule rule : rules) {
            if (rule.match(element, context)) {
                List<IStatus> result = rule.validate(element, context);
                if (result != null) {
                    found.addAll(result);
                }
            }
        }
        Object key = getKeyProvider().apply(element);
        synchronized (statuses) {
            if (found.isEmpty()) {
                statuses.remove(key);
            } else {
                statuses.put(key, found);
            }
        }
        listeners.forEach(l -> l.clearStatus(element));
        found.forEach(s -> listeners.forEach(l -> l.putStatus(element, s)));
        Collection<Object> children = contentProvider.apply(element);
        lastChildren.put(element, children == null ? Collections.emptyList() : new ArrayList<>(children));
        if (children != null) {
            for (Object child : children) {
                walk(child, context, monitor);
            }
        }
    }
}
