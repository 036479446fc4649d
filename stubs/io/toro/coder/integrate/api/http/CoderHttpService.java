// Small working replacement of the maker's library: hands out HTTP clients bound to an instance.
package io.toro.coder.integrate.api.http;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

public class CoderHttpService {

    /** Set by Declarative Services (OSGI-INF/server-httpservice.xml). */
    private IntegrateInstanceStore instanceStore;

    /** A client of the named instance; when there is none, its requests answer -1 with the reason. */
    public CoderHttpClient from(String instanceName) {
        return new CoderHttpClient(instanceStore.getInstanceByName(instanceName).orElse(null), instanceName);
    }

    public CoderHttpClient from(IntegrateInstance instance) {
        return new CoderHttpClient(instance, instance.getName());
    }
}
