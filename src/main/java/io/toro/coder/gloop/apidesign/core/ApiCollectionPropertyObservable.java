/*
 * Wraps one list-valued property of a source node as a tree node whose children are the list's
 * elements. The model-list constructor builds a ModelList over the source's model list. Each
 * element is made from a model item and parented to this node. Every later add or remove is
 * mirrored into the model list and announced as a change of the property, with getCollection() as
 * the new value. The source is both model and parent, so a child's path is the source's path, then
 * the property name, then the child's index.
 */
package io.toro.coder.gloop.apidesign.core;

import java.util.List;
import java.util.function.Function;

import org.eclipse.core.databinding.observable.list.IObservableList;

/**
 * A collection node of an API object (its parameters, responses, tags, ...). Its model and parent
 * are the source that owns the collection; edits of the collection write through to the source's
 * model list and fire the collection's property.
 */
public class ApiCollectionPropertyObservable<E, S extends ApiPropertyObservable<?>> extends ApiPropertyObservable<S> {

    private final String property;
    private final IObservableList<E> collection;

    /** A collection computed by the subclass. */
    protected ApiCollectionPropertyObservable(S source, String property) {
        super(source);
        this.property = property;
        // Nothing is built here, so this base getCollection and getList answer null until a
        // subclass overrides them.
        this.collection = null;
        setParent(source);
    }

    protected <M> ApiCollectionPropertyObservable(S source, String property, List<M> model, Function<M, E> toElement, Function<E, M> toModel) {
        super(source);
        this.property = property;
        setParent(source);
        // The attach step casts every element to ApiPropertyObservable, both at construction and
        // on each later addition, so E must be a node type or a ClassCastException follows. The
        // change event reads getCollection() only when it fires.
        this.collection = new ModelList<>(model, toElement, toModel,
                element -> ((ApiPropertyObservable<?>) element).setParent(this),
                () -> firePropertyChange(property, null, getCollection()));
    }

    public IObservableList<E> getCollection() {
        return collection;
    }

    public List<E> getList() {
        return getCollection();
    }

    public S getSource() {
        return getModel();
    }

    public String getProperty() {
        return property;
    }

    @Override
    protected String getPathSegment() {
        // Names this node by its property rather than by an index, so paths read like
        // "consumes/2".
        return property;
    }
}
