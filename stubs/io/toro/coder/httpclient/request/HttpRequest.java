// Small working replacement of the maker's HTTP client tool: the request a user reads, edits and sends.
package io.toro.coder.httpclient.request;

import io.toro.coder.httpclient.request.auth.AbstractAuth.AuthType;
import io.toro.coder.httpclient.request.auth.BasicAuth;
import io.toro.coder.httpclient.request.body.AbstractHttpBody.BodyType;
import io.toro.coder.httpclient.request.body.FormDataBody;
import io.toro.coder.httpclient.request.body.FormUrlEncodedBody;
import io.toro.coder.httpclient.request.body.RawTextBody;
import io.toro.coder.httpclient.request.pair.NameValuePair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

public class HttpRequest {

    public enum HttpMethod {
        DELETE, GET, POST, PUT, OPTIONS, HEAD, PATCH, TRACE;

        public static final Set<HttpMethod> METHOD_WITH_BODY = EnumSet.of(POST, PUT, PATCH, DELETE);
    }

    private String name;
    private String description;
    private String url;
    private HttpMethod httpMethod = HttpMethod.GET;
    private final List<NameValuePair> parameters = new ArrayList<>();
    private final IObservableList<NameValuePair> headers = new WritableList<>();
    private AuthType authType;
    private final BasicAuth basicAuth = new BasicAuth();
    private BodyType bodyType;
    private final RawTextBody rawTextBody = new RawTextBody();
    private final FormDataBody formDataBody = new FormDataBody();
    private final FormUrlEncodedBody formUrlEncodedBody = new FormUrlEncodedBody();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /** QUERY and PATH pairs. */
    public List<NameValuePair> getParameters() {
        return parameters;
    }

    public IObservableList<NameValuePair> getHeaders() {
        return headers;
    }

    /** Null when the request sends no credentials. */
    public AuthType getAuthType() {
        return authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public BasicAuth getBasicAuth() {
        return basicAuth;
    }

    /** Null when the request has no body. */
    public BodyType getBodyType() {
        return bodyType;
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public RawTextBody getRawTextBody() {
        return rawTextBody;
    }

    public FormDataBody getFormDataBody() {
        return formDataBody;
    }

    public FormUrlEncodedBody getFormUrlEncodedBody() {
        return formUrlEncodedBody;
    }
}
