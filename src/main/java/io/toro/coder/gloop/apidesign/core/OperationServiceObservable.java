/*
 * Presents the service an operation is bound to as a child node whose model is the
 * OperationObservable itself. Every getter and setter reads or writes that operation's location,
 * type and service metadata. The setters write through to the operation and fire no event of their
 * own here.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.develop.model.GloopServiceMetadata;

/**
 * The service node of an operation: the service's location and type, and the service resolved
 * from them. Its model is the operation.
 */
public class OperationServiceObservable extends ApiPropertyObservable<OperationObservable> {

    OperationServiceObservable(OperationObservable operation) {
        super(operation);
        // The parent is the same operation that serves as the model, so the node sits directly
        // under its operation.
        setParent(operation);
    }

    public String getOperationLocation() {
        return getModel().getOperationLocation();
    }

    public void setOperationLocation(String operationLocation) {
        getModel().setOperationLocation(operationLocation);
    }

    public String getOperationType() {
        return getModel().getOperationType();
    }

    public void setOperationType(String operationType) {
        getModel().setOperationType(operationType);
    }

    public GloopServiceMetadata getService() {
        return getModel().getService();
    }

    public void setService(GloopServiceMetadata service) {
        getModel().setService(service);
    }

    /** The bound service's comments, shown read-only as the node's description; null when none is bound. */
    public String getValue() {
        return hasService() ? getService().getComments() : null;
    }

    public boolean hasService() {
        return getService() != null;
    }

    @Override
    protected String getPathSegment() {
        // A fixed segment, because an operation has only one service node.
        return "service";
    }
}
