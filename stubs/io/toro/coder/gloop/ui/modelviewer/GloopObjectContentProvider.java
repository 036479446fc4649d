// Small working replacement of the maker's library: the properties of a gloop model as a tree, loading
// referenced models through the resolver.
package io.toro.coder.gloop.ui.modelviewer;

import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class GloopObjectContentProvider implements ITreeContentProvider {

    private final GloopResolver resolver;

    public GloopObjectContentProvider(GloopResolver resolver) {
        this.resolver = resolver;
    }

    /** A model gives its properties; a collection or array its elements. */
    @Override
    public Object[] getElements(Object input) {
        if (input instanceof Collection) {
            return ((Collection<?>) input).toArray();
        } else if (input instanceof Object[]) {
            return (Object[]) input;
        }
        return getChildren(input);
    }

    @Override
    public Object[] getChildren(Object parent) {
        if (!(parent instanceof GloopModelObservable)) {
            return new Object[0];
        }
        GloopModelObservable model = (GloopModelObservable) parent;
        GloopModel gloopModel = model.getGloopObject();
        if (model.getProperties().isEmpty() && gloopModel.isReference() && !gloopModel.isReferenceModelLoaded()
                && gloopModel.resolveModel(resolver)) {
            // The observable was made before its referenced model was loaded: show the loaded properties.
            return ((GloopModelObservable) GloopObservableFactory.make(resolver, false, model.getParent(), gloopModel))
                    .getProperties().toArray();
        }
        return model.getProperties().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof GloopObjectObservable ? ((GloopObjectObservable<?>) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
