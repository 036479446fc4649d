/*
 * The operations of a path, derived from the path's per-method slots instead of being stored. The
 * source-only constructor leaves the stored collection null, and both getters are overridden to
 * rebuild the list on each call.
 */
package io.toro.coder.gloop.apidesign.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * The operations of a path, in method order. The operations are edited through the path's slots,
 * so the collection is a snapshot of them.
 */
public class OperationListObservable extends ApiCollectionPropertyObservable<OperationObservable, PathObservable> {

    OperationListObservable(PathObservable path) {
        super(path, "operations");
    }

    @Override
    public IObservableList<OperationObservable> getCollection() {
        // A new WritableList on every call: edits to it never reach the path, and listeners added
        // to it miss later changes to the slots.
        return new WritableList<>(ModelList.ANY_THREAD, getList(), OperationObservable.class);
    }

    @Override
    public List<OperationObservable> getList() {
        List<OperationObservable> operations = new ArrayList<>();
        for (PathObservable.Method method : PathObservable.Method.values()) {
            OperationObservable operation = getSource().getOperation(method);
            // The contains check means an operation that fills two method slots is listed once, at
            // the earlier method in Method.values() order.
            if (operation != null && !operations.contains(operation)) {
                operations.add(operation);
            }
        }
        return operations;
    }
}
