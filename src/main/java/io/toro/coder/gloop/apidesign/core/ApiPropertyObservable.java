/*
 * Base node of the API design tree. It holds one model object, a parent link set after
 * construction, and a cache of field nodes filled on demand. A node's path and resolver are both
 * found by walking parents up to the root. Subclass setters go through setAndFire, which writes
 * the model first; then fire notifies this node's listeners and the matching field node, if one
 * exists.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * A node of the API design tree over one model object. A plain instance is a value inside a
 * collection (a tag, a media type); subclasses observe the API's objects.
 */
public class ApiPropertyObservable<T> extends PropertyObservable {

    private final T model;
    private ApiPropertyObservable<?> parent;
    /**
     * ConcurrentHashMap lets computeIfAbsent from the UI thread and a validation job yield a
     * single field node per name.
     */
    private final Map<String, ApiFieldPropertyObservable<T>> fields = new ConcurrentHashMap<>();

    public ApiPropertyObservable(T model) {
        this.model = model;
    }

    public T getModel() {
        return model;
    }

    @Override
    public ApiPropertyObservable<?> getParent() {
        return parent;
    }

    public void setParent(ApiPropertyObservable<?> parent) {
        this.parent = parent;
    }

    /** Slash-separated segments from the API root, resolved again by RestApiUtil.findProperty. */
    public String getPath() {
        if (parent == null) {
            // The root contributes nothing, so its children's paths start without a leading slash.
            return "";
        }
        String parentPath = parent.getPath();
        // Example: the root gives "", its info child gives "info", and the contact below that
        // gives "info/contact".
        return parentPath.isEmpty() ? getPathSegment() : parentPath + "/" + getPathSegment();
    }

    /** The segment naming this node among its parent's children: a value's index by default. */
    protected String getPathSegment() {
        if (parent instanceof ApiCollectionPropertyObservable) {
            // Example: the third value of a consumes list gives "2". indexOf relies on equals,
            // which this class does not override, so it compares identity. A node no longer in the
            // list gives "-1".
            return String.valueOf(((ApiCollectionPropertyObservable<?, ?>) parent).getCollection().indexOf(this));
        }
        // A plain node outside a collection adds an empty segment, so under a non-root parent its
        // path ends with "/".
        return "";
    }

    /** The resolver of the API this node belongs to, or null while it belongs to none. */
    public GloopResolver getGloopResolver() {
        return parent == null ? null : parent.getGloopResolver();
    }

    /** The node of one field of this object; the same instance on every call (also from the validation job). */
    protected ApiFieldPropertyObservable<T> field(String property) {
        return fields.computeIfAbsent(property, name -> new ApiFieldPropertyObservable<>(this, name));
    }

    /** Fires a change of the property, and of the value of its field node when there is one. */
    protected void fire(String property, Object oldValue, Object newValue) {
        firePropertyChange(property, oldValue, newValue);
        // Uses get rather than field(), so firing never creates a field node.
        ApiFieldPropertyObservable<T> field = fields.get(property);
        if (field != null) {
            field.fireValue(oldValue, newValue);
        }
    }

    /** Writes the value through the setter, then fires the change of the property from the old value. */
    protected <V> void setAndFire(String property, V oldValue, Consumer<V> setter, V newValue) {
        // Callers pass the old value as an argument, which is evaluated before the setter here
        // changes the model.
        setter.accept(newValue);
        fire(property, oldValue, newValue);
    }

    @Override
    public String toString() {
        return String.valueOf(model);
    }
}
