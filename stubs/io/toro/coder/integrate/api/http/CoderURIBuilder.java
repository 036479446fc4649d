// Small working replacement of the maker's library: builds an instance's URIs from path segments and query
// parameters, percent-encoding each (so '{', '}' and '$' come out as %7B, %7D and %24).
package io.toro.coder.integrate.api.http;

import io.toro.coder.integrate.api.IntegrateInstance;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CoderURIBuilder {

    /** First path segment of the coder API (commands, mapping check, users and groups). */
    public static final String CODER_API = "coder";

    private IntegrateInstance instance;
    private final List<String> segments = new ArrayList<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public static CoderURIBuilder make() {
        return new CoderURIBuilder();
    }

    public CoderURIBuilder instance(IntegrateInstance instance) {
        this.instance = instance;
        return this;
    }

    public CoderURIBuilder withCoderApi() {
        return path(CODER_API);
    }

    /** Takes one segment or several ("/users/{id}"); empty segments are dropped. */
    public CoderURIBuilder path(String path) {
        for (String segment : StringUtils.split(StringUtils.defaultString(path), '/')) {
            segments.add(segment);
        }
        return this;
    }

    public CoderURIBuilder paths(String... paths) {
        for (String path : paths) {
            path(path);
        }
        return this;
    }

    /** An empty value gives the bare name ("?wsdl"). */
    public CoderURIBuilder param(String name, String value) {
        params.put(name, StringUtils.defaultString(value));
        return this;
    }

    public CoderURIBuilder param(String name, boolean value) {
        return param(name, Boolean.toString(value));
    }

    public Map<String, String> getParams() {
        return params;
    }

    public URI build() {
        if (instance == null) {
            throw new IllegalStateException("No Integrate instance to build a URI for");
        }
        StringBuilder uri = new StringBuilder(StringUtils.removeEnd(instance.getAddress().toString(), "/"));
        segments.forEach(segment -> uri.append('/').append(encode(segment)));
        String separator = "?";
        for (Map.Entry<String, String> param : params.entrySet()) {
            uri.append(separator).append(encode(param.getKey()));
            if (!param.getValue().isEmpty()) {
                uri.append('=').append(encode(param.getValue()));
            }
            separator = "&";
        }
        return URI.create(uri.toString());
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
