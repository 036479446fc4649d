// Small working replacement of the maker's library: how clients of an API authenticate.
package io.toro.gloop.api;

public enum ApiAuthType {
    BASIC, OAUTH2
}
