// Small working replacement of the maker's library: where a REST parameter travels.
package io.toro.gloop.api.rest;

public enum OperationParameterType {
    PATH, QUERY, HEADER, COOKIE, FORM
}
