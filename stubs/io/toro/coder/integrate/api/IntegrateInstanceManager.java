// Small working replacement of the maker's library: the instance store and the server APIs of an instance.
package io.toro.coder.integrate.api;

import io.toro.integrate.core.IntegrateApiFactory;

import java.util.Optional;

public class IntegrateInstanceManager {

    /** Set by Declarative Services (OSGI-INF/server-instancemanager.xml). */
    private IntegrateInstanceStore instanceStore;

    public IntegrateInstanceStore getIntegrateInstanceStore() {
        return instanceStore;
    }

    public Optional<IntegrateApiFactory> getApiFactory(IntegrateInstance instance) {
        return Optional.of(new IntegrateApiFactory(instance));
    }
}
