/*
 * Exposes the operation's produced media types as a "produces" collection, wrapping each string in
 * an ApiPropertyObservable and unwrapping it back through getModel.
 */
package io.toro.coder.gloop.apidesign.core;

/**
 * The media types an operation produces, each value a plain {@link ApiPropertyObservable}.
 */
public class OperationProduceListObservable extends ApiCollectionPropertyObservable<ApiPropertyObservable<String>, OperationObservable> {

    OperationProduceListObservable(OperationObservable operation) {
        super(operation, "produces", operation.getOperation().getProduces(), ApiPropertyObservable::new, ApiPropertyObservable::getModel);
    }
}
