// Small working replacement of the maker's library: the server APIs of one instance.
package io.toro.integrate.core;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.integrate.mapping.MappingApi;

public class IntegrateApiFactory {

    private final IntegrateInstance instance;

    public IntegrateApiFactory(IntegrateInstance instance) {
        this.instance = instance;
    }

    public MappingApi getMappingApi() {
        return new MappingApi(instance);
    }
}
