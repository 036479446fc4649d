/*
 * Wraps each parameter model of the operation in an OperationParameterObservable tied to that
 * operation, and maps each one back to its model under the property "parameters".
 */
package io.toro.coder.gloop.apidesign.core;

/**
 * The parameters of an operation, body parameter aside.
 */
public class OperationParameterListObservable extends ApiCollectionPropertyObservable<OperationParameterObservable, OperationObservable> {

    OperationParameterListObservable(OperationObservable operation) {
        super(operation, "parameters", operation.getOperation().getParameters(),
                parameter -> new OperationParameterObservable(operation, parameter), OperationParameterObservable::getModel);
    }
}
