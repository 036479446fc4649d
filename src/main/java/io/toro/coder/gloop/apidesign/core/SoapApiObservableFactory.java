/*
 * Builds a SoapApiObservable whose operations come from namespaces. makeOperation resolves a
 * namespace to a service through the resolver and wraps it in an InvokeGloopStep named after the
 * namespace. make falls back to a step with no service when resolution yields nothing, so no
 * namespace of the API is lost.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

/**
 * Builds the observables of a SOAP API.
 */
public class SoapApiObservableFactory {

    /** An operation whose service cannot be resolved keeps its namespace, with no service. */
    public static SoapApiObservable make(GloopResolver gloopResolver, SoapApi soapApi) {
        return new SoapApiObservable(gloopResolver, soapApi, namespace -> {
            SoapOperation operation = makeOperation(gloopResolver, namespace);
            // Without this fallback an unresolved namespace would map to null instead of an
            // operation.
            return operation != null ? operation : new SoapOperation(namespace, makeStep(namespace, null));
        });
    }

    /** The operation invoking the service of the namespace, or null when it cannot be resolved. */
    public static SoapOperation makeOperation(GloopResolver gloopResolver, String namespace) {
        try {
            // A missing resolver is treated the same as a namespace that does not resolve.
            AbstractGloopService service = gloopResolver == null ? null : gloopResolver.resolveService(namespace);
            return service == null ? null : new SoapOperation(namespace, makeStep(namespace, service));
        } catch (GloopException e) {
            return null;
        }
    }

    private static InvokeGloopStep makeStep(String namespace, AbstractGloopService service) {
        InvokeGloopStep step = new InvokeGloopStep();
        // The step is named after the namespace whether or not a service was found.
        step.setName(namespace);
        step.setGloopService(service);
        return step;
    }
}
