/*
 * Wraps a single-method lookup as a GloopResolver for tests. Service requests go straight to the
 * lookup, and every model request fails.
 */
package io.toro.coder.gloop.apidesign.ui;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;

/**
 * The resolver the tests share: the lookup gives the services, and no model is found.
 */
public class ServiceResolver implements GloopResolver {

    /** The service of a namespace, or GloopException when there is none. */
    public interface Lookup {
        AbstractGloopService resolve(String namespace) throws GloopException;
    }

    /**
     * Supplies every service, and whatever it throws reaches the caller of resolveService
     * unchanged.
     */
    private final Lookup lookup;

    public ServiceResolver(Lookup lookup) {
        this.lookup = lookup;
    }

    @Override
    public AbstractGloopService resolveService(String namespace) throws GloopException {
        return lookup.resolve(namespace);
    }

    @Override
    public GloopModel resolveModel(String namespace) throws GloopException {
        // Models are never resolved, so code under test that needs one gets a GloopException
        // naming the namespace.
        throw new GloopException("No model " + namespace);
    }
}
