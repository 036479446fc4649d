// Small working replacement of the maker's library: sets one property of a model element; undo
// restores the old value (given, or read when the operation is made).
package io.toro.coder.core.operation;

import io.toro.coder.core.databind.model.PropertyObservable;

import java.util.Objects;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetPropertyOperation extends AbstractOperation {
    private final Object source;
    private final String property;
    private final Object oldValue;
    private final Object newValue;

    public SetPropertyOperation(Object source, String property, Object newValue) {
        this(source, property, get(source, property), newValue);
    }

    public SetPropertyOperation(Object source, String property, Object oldValue, Object newValue) {
        super("Set " + property);
        this.source = source;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getSource() {
        return source;
    }

    public String getProperty() {
        return property;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    /** A set that changes nothing (a form re-validating its shown value) is not run and leaves no undo step. */
    @Override
    public boolean canExecute() {
        return !Objects.equals(oldValue, newValue);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
        set(newValue);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
        return execute(monitor, info);
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
        set(oldValue);
        return Status.OK_STATUS;
    }

    private void set(Object value) {
        if (source instanceof PropertyObservable) {
            ((PropertyObservable) source).setPropertyValue(property, value);
        } else {
            PropertyObservable.setBeanProperty(source, property, value);
        }
    }

    private static Object get(Object source, String property) {
        return source instanceof PropertyObservable ? ((PropertyObservable) source).getPropertyValue(property)
                : PropertyObservable.getBeanProperty(source, property);
    }
}
