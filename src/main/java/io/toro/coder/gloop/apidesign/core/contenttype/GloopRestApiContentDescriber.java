/*
 * Binds the shared describer to the REST API class and the "restApi" key. Unreadable content gets
 * INDETERMINATE instead of INVALID.
 */
package io.toro.coder.gloop.apidesign.core.contenttype;

import io.toro.gloop.api.rest.RestApi;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Describes .api files holding a REST API. A file no API can be read from is not ruled out, so
 * the REST editor still opens it with an empty API.
 */
public class GloopRestApiContentDescriber extends ApiContentDescriber {

    /**
     * Key set to TRUE on descriptions of content read as a REST API.
     */
    public static final QualifiedName GLOOP_REST_API_CONTENT_TYPE = new QualifiedName(PLUGIN_ID, "restApi");

    public GloopRestApiContentDescriber() {
        super(GLOOP_REST_API_CONTENT_TYPE, RestApi.class);
    }

    @Override
    protected int unreadable() {
        // INDETERMINATE keeps this content type as a candidate instead of ruling it out.
        return INDETERMINATE;
    }
}
