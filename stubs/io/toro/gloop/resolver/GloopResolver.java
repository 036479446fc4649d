// Small working replacement of the maker's library: finds services and models by namespace.
package io.toro.gloop.resolver;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.AbstractGloopService;

public interface GloopResolver {
    /** The service of the namespace; GloopException when it is missing or unreadable. */
    AbstractGloopService resolveService(String namespace) throws GloopException;

    /** The model of the namespace; GloopException when it is missing or unreadable. */
    GloopModel resolveModel(String namespace) throws GloopException;
}
