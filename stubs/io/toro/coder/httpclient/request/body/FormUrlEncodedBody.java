// Small working replacement of the maker's HTTP client tool: an application/x-www-form-urlencoded body.
package io.toro.coder.httpclient.request.body;

import io.toro.coder.httpclient.request.pair.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class FormUrlEncodedBody extends AbstractHttpBody {

    private final List<NameValuePair> data = new ArrayList<>();

    public List<NameValuePair> getData() {
        return data;
    }
}
