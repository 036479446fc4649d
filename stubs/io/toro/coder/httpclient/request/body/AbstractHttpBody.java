// Small working replacement of the maker's HTTP client tool: the kinds of request body.
package io.toro.coder.httpclient.request.body;

public abstract class AbstractHttpBody {

    public enum BodyType {
        RAW_TEXT, FORM_DATA, FORM_URLENCODED, BINARY
    }
}
