/*
 * Binds the shared describer to the SOAP API class and the "soapApi" key, keeping INVALID for
 * unreadable content.
 */
package io.toro.coder.gloop.apidesign.core.contenttype;

import io.toro.gloop.api.soap.SoapApi;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Describes .api files holding a SOAP API.
 */
public class GloopSoapApiContentDescriber extends ApiContentDescriber {

    /**
     * Key set to TRUE on descriptions of content read as a SOAP API.
     */
    public static final QualifiedName GLOOP_SOAP_API_CONTENT_TYPE = new QualifiedName(PLUGIN_ID, "soapApi");

    public GloopSoapApiContentDescriber() {
        super(GLOOP_SOAP_API_CONTENT_TYPE, SoapApi.class);
    }
}
