// Small working replacement of the maker's library: sets one property of a model element
// (undo restores the old value: given, or read when the operation is made).
package io.toro.coder.gloop.core.operation;

public class SetPropertyOperation extends io.toro.coder.core.operation.SetPropertyOperation {

    public SetPropertyOperation(Object source, String property, Object newValue) {
        super(source, property, newValue);
    }

    public SetPropertyOperation(Object source, String property, Object oldValue, Object newValue) {
        super(source, property, oldValue, newValue);
    }
}
