// Small working replacement of the maker's library: a placeholder entry ("New", "None") shown
// among real properties and told apart by identity.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopString;

public class MockGloopObject extends GloopObjectObservable<GloopObject<?>> {

    public MockGloopObject(String name) {
        super(null, new GloopString(name));
    }
}
