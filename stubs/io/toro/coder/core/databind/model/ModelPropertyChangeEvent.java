// Small working replacement of the maker's library: a property change of a model element.
package io.toro.coder.core.databind.model;

import java.beans.PropertyChangeEvent;

public class ModelPropertyChangeEvent extends PropertyChangeEvent {
    private static final long serialVersionUID = 1L;

    public ModelPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        super(source, propertyName, oldValue, newValue);
    }
}
