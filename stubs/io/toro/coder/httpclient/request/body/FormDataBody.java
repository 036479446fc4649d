// Small working replacement of the maker's HTTP client tool: a multipart/form-data body.
package io.toro.coder.httpclient.request.body;

import io.toro.coder.httpclient.request.pair.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class FormDataBody extends AbstractHttpBody {

    private final List<NameValuePair> data = new ArrayList<>();

    public List<NameValuePair> getData() {
        return data;
    }
}
