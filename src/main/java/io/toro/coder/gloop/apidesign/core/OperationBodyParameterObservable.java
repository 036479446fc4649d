/*
 * The body parameter node always exists. When the operation has no body parameter, it works on a
 * fresh OperationParameter that the operation does not hold. Setting a name stores that object as
 * the operation's body parameter. Setting the name to null removes it from the operation, but the
 * node keeps the object, so naming it again restores the same object.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.OperationParameter;

/**
 * The body parameter of an operation. The node is always there; the operation has a body
 * parameter while this one has a name.
 */
public class OperationBodyParameterObservable extends OperationParameterObservable {

    OperationBodyParameterObservable(OperationObservable operation) {
        super(operation, operation.getOperation().getBodyParameter() != null ? operation.getOperation().getBodyParameter() : new OperationParameter());
        // The parent is the operation, so the path is the operation's path followed by
        // "bodyParameter".
        setParent(operation);
    }

    public OperationParameter getOperationParameter() {
        return getModel();
    }

    @Override
    protected void setModelName(String name) {
        super.setModelName(name);
        // Only null detaches. Example: setModelName("payload") stores the parameter, an empty
        // string also stores it, and setModelName(null) clears the operation's body parameter.
        getOperation().getOperation().setBodyParameter(name == null ? null : getModel());
    }

    @Override
    protected String getPathSegment() {
        return "bodyParameter";
    }
}
