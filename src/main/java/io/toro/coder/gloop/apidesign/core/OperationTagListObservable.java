/*
 * Exposes the operation's tag names as a "tags" collection, wrapping each string in a plain
 * ApiPropertyObservable.
 */
package io.toro.coder.gloop.apidesign.core;

/**
 * The tags of an operation, each value a plain {@link ApiPropertyObservable}.
 */
public class OperationTagListObservable extends ApiCollectionPropertyObservable<ApiPropertyObservable<String>, OperationObservable> {

    OperationTagListObservable(OperationObservable operation) {
        super(operation, "tags", operation.getOperation().getTags(), ApiPropertyObservable::new, ApiPropertyObservable::getModel);
    }
}
