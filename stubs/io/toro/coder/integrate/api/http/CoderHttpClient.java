// Small working replacement of the maker's library: one request to an instance over java.net.http, sent as
// the instance's active user; the answer is text or bound with Jackson, whatever its HTTP status.
package io.toro.coder.integrate.api.http;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.toro.coder.integrate.api.IntegrateInstance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

public class CoderHttpClient {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final IntegrateInstance instance;
    private final String instanceName;
    private final CoderURIBuilder uriBuilder;
    private URI uri;
    private String method = "GET";
    private String accept;
    private byte[] body;

    CoderHttpClient(IntegrateInstance instance, String instanceName) {
        this.instance = instance;
        this.instanceName = instanceName;
        this.uriBuilder = CoderURIBuilder.make().instance(instance);
    }

    public CoderHttpClient get() {
        method = "GET";
        return this;
    }

    public CoderHttpClient post() {
        method = "POST";
        return this;
    }

    /** A whole URI; it wins over what url(Consumer) built. */
    public CoderHttpClient url(URI uri) {
        this.uri = uri;
        return this;
    }

    /** Adds to this client's URI builder, which is bound to the instance. */
    public CoderHttpClient url(Consumer<CoderURIBuilder> builder) {
        builder.accept(uriBuilder);
        return this;
    }

    public CoderHttpClient acceptJSON() {
        accept = "application/json";
        return this;
    }

    public CoderHttpClient acceptYAML() {
        accept = "application/yaml";
        return this;
    }

    public CoderHttpClient acceptXML() {
        accept = "application/xml";
        return this;
    }

    public CoderHttpClient bodyByteArray(ByteArrayOutputStream out) {
        body = out.toByteArray();
        return this;
    }

    /** Never completes exceptionally: a failure gives status -1 and its cause. */
    public <T> CompletableFuture<CoderHttpResponse<T>> executeAsync(Class<T> type) {
        URI target;
        HttpRequest request;
        try {
            if (instance == null) {
                throw new IllegalStateException(String.format("No Integrate instance '%s'", instanceName));
            }
            target = uri != null ? uri : uriBuilder.build();
            String user = instance.getActiveUser() + ":" + instance.getActiveUser();
            HttpRequest.Builder builder = HttpRequest.newBuilder(target)
                    .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body))
                    .header("Authorization", "Basic "
                            + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
            if (accept != null) {
                builder.header("Accept", accept);
            }
            request = builder.build();
        } catch (RuntimeException e) {
            return CompletableFuture.completedFuture(new CoderHttpResponse<>(-1, null, e.getMessage(), e));
        }
        return HTTP.sendAsync(request, BodyHandlers.ofString()).handle((response, error) -> {
            if (error != null) {
                Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
                IOException failure = new IOException(String.format("No answer from %s: %s", target, cause), cause);
                return new CoderHttpResponse<>(-1, null, failure.getMessage(), failure);
            }
            return toResponse(response, type);
        });
    }

    private static <T> CoderHttpResponse<T> toResponse(HttpResponse<String> response, Class<T> type) {
        String text = response.body();
        String statusMessage = "HTTP status " + response.statusCode();
        if (type == String.class) {
            return new CoderHttpResponse<>(response.statusCode(), type.cast(text), statusMessage, null);
        }
        try {
            T content = text.isBlank() ? null : MAPPER.readValue(text, type);
            return new CoderHttpResponse<>(response.statusCode(), content, statusMessage, null);
        } catch (IOException e) {
            return new CoderHttpResponse<>(response.statusCode(), null, statusMessage + ": " + e.getMessage(), e);
        }
    }
}
