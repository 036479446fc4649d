// Small working replacement of the maker's library: an observable over one gloop object; edits
// write through to the object and fire events.
package io.toro.coder.gloop.core.model;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.gloop.object.property.GloopObject;

public class GloopObjectObservable<T extends GloopObject<?>> extends PropertyObservable {
    private final T gloopObject;
    private GloopObjectObservable<?> parent;

    public GloopObjectObservable(GloopObjectObservable<?> parent, T gloopObject) {
        this.parent = parent;
        this.gloopObject = gloopObject;
    }

    public T getGloopObject() {
        return gloopObject;
    }

    @Override
    public GloopObjectObservable<?> getParent() {
        return parent;
    }

    public void setParent(GloopObjectObservable<?> parent) {
        this.parent = parent;
    }

    public String getName() {
        return gloopObject.getName();
    }

    public void setName(String name) {
        String old = gloopObject.getName();
        gloopObject.setName(name);
        firePropertyChange("name", old, name);
    }

    public String getComments() {
        return gloopObject.getComments();
    }

    public void setComments(String comments) {
        String old = gloopObject.getComments();
        gloopObject.setComments(comments);
        firePropertyChange("comments", old, comments);
    }

    public boolean isArray() {
        return gloopObject.isArray();
    }

    public void setArray(boolean array) {
        boolean old = gloopObject.isArray();
        gloopObject.setArray(array);
        firePropertyChange("array", old, array);
    }

    /** The registered type name, e.g. "string" or "model". */
    public String getType() {
        return gloopObject.getType();
    }

    public Class<?> getTypeClass() {
        return gloopObject.getClass();
    }

    /** The type as shown to users, e.g. "Integer" or "Model[]". */
    public String getAlias() {
        String type = getType();
        return Character.toUpperCase(type.charAt(0)) + type.substring(1) + (isArray() ? "[]" : "");
    }

    @Override
    public String toString() {
        return getName();
    }
}
