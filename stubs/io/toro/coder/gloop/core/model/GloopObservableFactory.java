// Small working replacement of the maker's library: builds observables over gloop objects and services.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import java.util.ArrayList;
import java.util.List;

public final class GloopObservableFactory {
    private GloopObservableFactory() {
    }

    /**
     * The observable of the object (a GloopModelObservable for a model, with observables of its
     * properties). With resolveReferences, a reference model not yet loaded is loaded first.
     */
    public static GloopObjectObservable<?> make(GloopResolver resolver, boolean resolveReferences,
            GloopObjectObservable<?> parent, GloopObject<?> object) {
        if (!(object instanceof GloopModel)) {
            return new GloopObjectObservable<>(parent, object);
        }
        GloopModel model = (GloopModel) object;
        if (resolveReferences && model.isReference() && !model.isReferenceModelLoaded()) {
            model.resolveModel(resolver);
        }
        List<GloopObject<?>> properties = new ArrayList<>(model.getGloopProperties());
        GloopModelObservable observable = new GloopModelObservable(parent, model, new ArrayList<>());
        for (GloopObject<?> child : properties) {
            observable.getProperties().add(make(resolver, resolveReferences, observable, child));
        }
        return observable;
    }

    public static GloopServiceObservable make(GloopResolver resolver, GloopService service) {
        return new GloopServiceObservable(service,
                (GloopModelObservable) make(resolver, false, null, service.getInput()),
                (GloopModelObservable) make(resolver, false, null, service.getOutput()));
    }

    /** An observable over a deep copy of the observed object, with the same parent. */
    public static GloopObjectObservable<?> clone(GloopResolver resolver, GloopObjectObservable<?> observable) {
        GloopObject<?> object = observable.getGloopObject();
        GloopObject<?> copy = object instanceof GloopModel ? ((GloopModel) object).cloneWithReference() : object.clone();
        return make(resolver, false, observable.getParent(), copy);
    }
}
