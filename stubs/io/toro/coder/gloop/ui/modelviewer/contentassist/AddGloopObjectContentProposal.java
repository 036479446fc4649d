// Small working replacement of the maker's library: a proposal to add a property of one gloop object type.
package io.toro.coder.gloop.ui.modelviewer.contentassist;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.ui.contentassist.DefaultContentProposal;
import io.toro.gloop.object.GloopObjectRegistry;
import io.toro.gloop.object.property.GloopObject;

public class AddGloopObjectContentProposal extends DefaultContentProposal {

    private final String objectType;
    private final String type;
    private final boolean array;

    /** objectType is the shown type ("String"), type the registered one ("string"). */
    public AddGloopObjectContentProposal(String objectType, String type, boolean array, int priority, String sortKey) {
        super(objectType + (array ? "[]" : ""), null, "Adds a new " + objectType + (array ? " array" : "") + " property",
                (objectType + (array ? " array" : "")).toLowerCase(), "gloopObject", priority, sortKey);
        this.objectType = objectType;
        this.type = type;
        this.array = array;
        GloopObjectLabelProvider labels = new GloopObjectLabelProvider();
        GloopObjectObservable<?> sample = makeGloopObject();
        this.image = labels.decorateImage(labels.getImage(sample), sample);
    }

    public String getObjectType() {
        return objectType;
    }

    /** A new object of the type, named after it ("String" gives "string"). */
    public GloopObjectObservable<?> makeGloopObject() {
        GloopObject<?> object = GloopObjectRegistry.getRegisteredObjectByType(type, objectType.toLowerCase());
        object.setArray(array);
        return GloopObservableFactory.make(CoderGloopResolver.empty(), false, null, object);
    }
}
