// Small working replacement of the maker's HTTP client tool: the kinds of credentials a request sends.
package io.toro.coder.httpclient.request.auth;

public abstract class AbstractAuth {

    public enum AuthType {
        BASIC_AUTH, OAUTH2
    }
}
