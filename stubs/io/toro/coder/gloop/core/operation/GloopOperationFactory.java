// Small working replacement of the maker's library: makes the undoable edits of gloop tooling.
package io.toro.coder.gloop.core.operation;

import io.toro.coder.core.databind.model.PropertyObservable;

public final class GloopOperationFactory {
    private GloopOperationFactory() {
    }

    public static SetPropertyOperation createSetProperty(Object source, String property, Object newValue) {
        return new SetPropertyOperation(source, property, newValue);
    }

    public static SetPropertyOperation createSetProperty(PropertyObservable source, String property, Object oldValue, Object newValue) {
        return new SetPropertyOperation(source, property, oldValue, newValue);
    }
}
