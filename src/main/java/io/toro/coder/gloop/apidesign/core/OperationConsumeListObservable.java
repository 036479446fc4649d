/*
 * The media types an operation consumes, each string wrapped in a plain node through the
 * constructor and unwrapped through getModel. Adding or removing a value writes to the operation's
 * consumes list and fires "consumes" on this node.
 */
package io.toro.coder.gloop.apidesign.core;

/**
 * The media types an operation consumes, each value a plain {@link ApiPropertyObservable}.
 */
public class OperationConsumeListObservable extends ApiCollectionPropertyObservable<ApiPropertyObservable<String>, OperationObservable> {

    OperationConsumeListObservable(OperationObservable operation) {
        super(operation, "consumes", operation.getOperation().getConsumes(), ApiPropertyObservable::new, ApiPropertyObservable::getModel);
    }
}
