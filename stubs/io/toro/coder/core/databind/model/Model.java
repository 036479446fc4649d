// Small working replacement of the maker's library: a JavaBean with change support. Every change
// is also announced as "changed" on the element and on each ancestor (getParent()), with the
// changed element as the event source.
package io.toro.coder.core.databind.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Model {
    public static final String CHANGED = "changed";

    private final transient PropertyChangeSupport beanSupport = new PropertyChangeSupport(this);
    private final transient Map<String, List<ModelPropertyChangeListener>> listeners = new ConcurrentHashMap<>();
    private transient int silent;

    /** The owning element, to which "changed" events bubble; none by default. */
    public Model getParent() {
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        beanSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        beanSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        beanSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        beanSupport.removePropertyChangeListener(property, listener);
    }

    public void addPropertyChangeListener(String property, ModelPropertyChangeListener listener) {
        listeners.computeIfAbsent(property, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void addModelPropertyChangeListener(String property, ModelPropertyChangeListener listener) {
        addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, ModelPropertyChangeListener listener) {
        List<ModelPropertyChangeListener> list = listeners.get(property);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void removePropertyChangeListener(ModelPropertyChangeListener listener) {
        listeners.values().forEach(list -> list.remove(listener));
    }

    /** Runs the given code without firing events from this element. */
    public void withoutEvents(Runnable runnable) {
        silent++;
        try {
            runnable.run();
        } finally {
            silent--;
        }
    }

    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
        if (silent > 0 || (oldValue != null && oldValue.equals(newValue))) {
            return;
        }
        beanSupport.firePropertyChange(property, oldValue, newValue);
        ModelPropertyChangeEvent event = new ModelPropertyChangeEvent(this, property, oldValue, newValue);
        notify(property, event);
        for (Model m = this; m != null; m = m.getParent()) {
            m.notify(CHANGED, event);
        }
    }

    private void notify(String property, ModelPropertyChangeEvent event) {
        List<ModelPropertyChangeListener> list = listeners.get(property);
        if (list != null) {
            list.forEach(l -> l.propertyChange(event));
        }
    }
}
