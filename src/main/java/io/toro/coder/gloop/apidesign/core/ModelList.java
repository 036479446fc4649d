/*
 * A WritableList that mirrors a model list. The constructor converts each model item, attaches it,
 * and fills the wrapped list directly, so the first fill fires no events and does not write back.
 * Afterwards one listener applies every diff entry to the model list by position and then runs
 * changed once for each event.
 */
package io.toro.coder.gloop.apidesign.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * An observable list of elements that writes every change through to the model list it mirrors,
 * attaches added elements to their owner and reports the change.
 */
class ModelList<E, M> extends WritableList<E> {

    /** Edits come from the UI thread, validation jobs and dialogs alike. */
    static final Realm ANY_THREAD = new Realm() {
        @Override
        public boolean isCurrent() {
            // Always answers true, so WritableList's realm checks pass on any thread; nothing here
            // synchronises those threads.
            return true;
        }
    };

    ModelList(List<M> model, Function<M, E> toElement, Function<E, M> toModel, Consumer<E> attach, Runnable changed) {
        // The elements live in a fresh ArrayList apart from the model list, and no element type is
        // given.
        super(ANY_THREAD, new ArrayList<>(), null);
        for (M item : model) {
            E element = toElement.apply(item);
            attach.accept(element);
            // Adding to wrappedList directly skips the change event, so the items are not added to
            // the model a second time.
            wrappedList.add(element);
        }
        addListChangeListener(event -> {
            // Entries are applied in diff order, so each position matches the model list as the
            // earlier entries left it. Example: removing index 2 of three elements removes model
            // item 2.
            for (ListDiffEntry<? extends E> entry : event.diff.getDifferences()) {
                if (entry.isAddition()) {
                    // Later additions are attached too, so every added node gets this list's owner
                    // as its parent.
                    attach.accept(entry.getElement());
                    model.add(entry.getPosition(), toModel.apply(entry.getElement()));
                } else {
                    model.remove(entry.getPosition());
                }
            }
            changed.run();
        });
    }
}
