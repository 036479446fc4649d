/*
 * Exposes one named field of a parent node as a node of its own, so a tree or validator can
 * address, for example, the "description" of an operation. Reads and writes are handed to the
 * parent through getPropertyValue and setPropertyValue, with the name "value" renamed to the
 * field. The parent's fire calls fireValue, so listeners on this node see the field change.
 */
package io.toro.coder.gloop.apidesign.core;

/**
 * The node of one field of an API object. Its "value" and its own field name read and write that
 * field of the source; other names pass through to the source.
 */
public class ApiFieldPropertyObservable<T> extends ApiPropertyObservable<T> {

    private final String property;

    ApiFieldPropertyObservable(ApiPropertyObservable<T> source, String property) {
        // Shares the source's model instance and makes the source its parent; getSource depends on
        // that parent.
        super(source.getModel());
        this.property = property;
        setParent(source);
    }

    public String getProperty() {
        return property;
    }

    @SuppressWarnings("unchecked")
    public ApiPropertyObservable<T> getSource() {
        return (ApiPropertyObservable<T>) getParent();
    }

    public Object getValue() {
        return getSource().getPropertyValue(property);
    }

    @Override
    public Object getPropertyValue(String name) {
        // Example: for the field "summary", getPropertyValue("value") asks the source for
        // "summary", while getPropertyValue("name") asks the source for "name" unchanged.
        return getSource().getPropertyValue("value".equals(name) ? property : name);
    }

    @Override
    public void setPropertyValue(String name, Object value) {
        getSource().setPropertyValue("value".equals(name) ? property : name, value);
    }

    @Override
    protected String getPathSegment() {
        return property;
    }

    void fireValue(Object oldValue, Object newValue) {
        firePropertyChange("value", oldValue, newValue);
    }
}
