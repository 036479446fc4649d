// Small working replacement of the maker's library: asks an instance whether an HTTP path is still free
// (GET <instance>/coder/mapping?path=...; the answer is true or false).
package io.toro.integrate.mapping;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.http.CoderHttpService;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class MappingApi {

    private final IntegrateInstance instance;

    public MappingApi(IntegrateInstance instance) {
        this.instance = instance;
    }

    /** Completes exceptionally when the instance gives no true/false answer. */
    public CompletableFuture<Boolean> validMappingAsync(String path) {
        return new CoderHttpService().from(instance)
                .url(url -> url.withCoderApi().path("mapping").param("path", path))
                .acceptJSON()
                .executeAsync(Boolean.class)
                .thenApply(response -> {
                    if (response.getStatus() != 200 || response.getContent() == null) {
                        throw new CompletionException(response.getCause() != null ? response.getCause()
                                : new IOException("Mapping check failed: " + response.getStatusMessage()));
                    }
                    return response.getContent();
                });
    }
}
