/*
 * Wraps each response model of the operation in an OperationResponseObservable tied to that
 * operation, exposed as the "responses" collection.
 */
package io.toro.coder.gloop.apidesign.core;

/**
 * The responses of an operation.
 */
public class OperationResponseListObservable extends ApiCollectionPropertyObservable<OperationResponseObservable, OperationObservable> {

    OperationResponseListObservable(OperationObservable operation) {
        super(operation, "responses", operation.getOperation().getResponses(),
                response -> new OperationResponseObservable(operation, response), OperationResponseObservable::getModel);
    }
}
