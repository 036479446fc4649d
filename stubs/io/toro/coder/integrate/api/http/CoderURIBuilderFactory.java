// Small working replacement of the maker's library: the URI builder as an OSGi service.
package io.toro.coder.integrate.api.http;

public class CoderURIBuilderFactory {

    public CoderURIBuilder make() {
        return CoderURIBuilder.make();
    }
}
