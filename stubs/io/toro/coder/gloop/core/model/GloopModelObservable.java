// Small working replacement of the maker's library: an observable over a gloop model; its
// property list writes through to the model's properties.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

public class GloopModelObservable extends GloopObjectObservable<GloopModel> {
    /** A realm current on every thread: the property lists are edited from jobs and dialogs alike. */
    private static final Realm ANY_THREAD = new Realm() {
        @Override
        public boolean isCurrent() {
            return true;
        }
    };

    private final WritableList<GloopObjectObservable<?>> properties;

    public GloopModelObservable(GloopObjectObservable<?> parent, GloopModel model, List<GloopObjectObservable<?>> children) {
        super(parent, model);
        properties = new WritableList<>(ANY_THREAD, new ArrayList<>(children), GloopObjectObservable.class);
        properties.addListChangeListener(event -> {
            List<GloopObject<?>> target = model.getGloopProperties();
            target.clear();
            properties.forEach(p -> target.add(p.getGloopObject()));
            firePropertyChange("properties", null, properties);
        });
    }

    public IObservableList<GloopObjectObservable<?>> getProperties() {
        return properties;
    }

    /** The direct child with the name, or null. */
    public GloopObjectObservable<?> getChild(String name) {
        return properties.stream().filter(p -> name != null && name.equals(p.getName())).findFirst().orElse(null);
    }
}
