/*
 * Checks how SoapApiRequestGeneratorImpl turns a SOAP API's operations into HTTP client requests,
 * which are only built and never sent. generate() runs the generator inside a realm that always
 * reports itself current. It passes a supplier that records every HttpRequest handed out, and
 * returns those requests for inspection. The resolver knows only acme.Greet, whose input holds a
 * string "name" defaulting to "Ann". Its comment and that default are expected to reach the
 * request's description and SOAP envelope.
 */
package io.toro.coder.gloop.apidesign.ui.soap.httpclient.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.request.HttpRequest.HttpMethod;
import io.toro.coder.httpclient.request.auth.AbstractAuth.AuthType;
import io.toro.coder.httpclient.request.body.AbstractHttpBody.BodyType;
import io.toro.coder.httpclient.request.body.RawTextBody;
import io.toro.coder.httpclient.variable.VariableManager;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderURIBuilderFactory;
import io.toro.gloop.api.ApiAuthType;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.junit.jupiter.api.Test;

class SoapApiRequestGeneratorImplTest {

    /** Never contacted: the request is only built. */
    private static final IntegrateInstance INSTANCE = new IntegrateInstance("dev", URI.create("http://integrate.test:5555"), "tester");

    /**
     * isCurrent always answers true, so any realm check made while generating passes on the test
     * thread.
     */
    private static final Realm REALM = new Realm() {
        @Override
        public boolean isCurrent() {
            return true;
        }
    };

    /** Knows one service, acme.Greet, whose input holds a name defaulting to "Ann". */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        // Every namespace except acme.Greet throws.
        if (!namespace.equals("acme.Greet")) {
            throw new GloopException("No service " + namespace);
        }
        GloopService service = new GloopService("Greet");
        // This comment is expected as the generated request's description.
        service.setComments("Says hello");
        GloopModel input = new GloopModel("input");
        GloopString name = new GloopString("name");
        // This default is expected to appear inside the envelope's input element.
        name.setDefaultValue("Ann");
        input.getGloopProperties().add(name);
        service.setInput(input);
        return service;
    });

    /**
     * Builds a fresh generator on each call, with new collaborators, so no state is shared between
     * calls or tests.
     */
    private static SoapApiRequestGeneratorImpl generator() {
        SoapApiRequestGeneratorImpl generator = new SoapApiRequestGeneratorImpl();
        generator.setUriFactory(new CoderURIBuilderFactory());
        generator.setVarManager(new VariableManager());
        generator.setInstanceStore(new IntegrateInstanceStore());
        return generator;
    }

    private static List<HttpRequest> generate(SoapApi api, List<String> operations) {
        List<HttpRequest> requests = new ArrayList<>();
        // runWithDefault makes REALM the default realm for the call. The supplier is invoked for
        // each request the generator creates, and each result is kept, so the list's size is the
        // number of requests created.
        Realm.runWithDefault(REALM, () -> generator().generateRequest(api, operations, INSTANCE, RESOLVER, () -> {
            HttpRequest request = new HttpRequest();
            requests.add(request);
            return request;
        }));
        return requests;
    }

    @Test
    void operationBecomesASoapPostWithAnEnvelope() {
        SoapApi api = new SoapApi();
        api.setName("acme.Greeter");
        api.setAuthTypes(List.of(ApiAuthType.BASIC));

        List<HttpRequest> requests = generate(api, List.of("acme.Greet"));

        assertEquals(1, requests.size());
        HttpRequest request = requests.get(0);
        assertEquals("acme.Greet", request.getName());
        assertEquals("Says hello", request.getDescription());
        assertEquals(HttpMethod.POST, request.getHttpMethod());
        // The URL is the instance's base URI, then "/soap/", then the API name.
        assertEquals("http://integrate.test:5555/soap/acme.Greeter", request.getUrl());
        // Headers are checked by index. The first is SOAPAction, holding the quoted operation
        // name, and the second is Content-Type text/xml.
        assertEquals("SOAPAction=\"acme.Greet\"", request.getHeaders().get(0).toString());
        assertEquals("Content-Type=text/xml", request.getHeaders().get(1).toString());
        assertEquals(BodyType.RAW_TEXT, request.getBodyType());
        assertEquals(RawTextBody.Type.XML, request.getRawTextBody().getType());
        String envelope = request.getRawTextBody().getRawText();
        // The envelope is a soapenv Envelope with an empty Header and a Body wrapping the
        // service's input element. It uses four-space indentation per level and ends with a
        // newline.
        assertTrue(envelope.startsWith("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                + "    <soapenv:Header/>\n    <soapenv:Body>\n        <input>"), envelope);
        assertTrue(envelope.contains("Ann"), envelope);
        assertTrue(envelope.endsWith("    </soapenv:Body>\n</soapenv:Envelope>\n"), envelope);
        // The API's BASIC auth type yields basic auth whose username is the literal
        // "[[dev.activeUser]]", which starts with the instance name "dev".
        assertEquals(AuthType.BASIC_AUTH, request.getAuthType());
        assertEquals("[[dev.activeUser]]", request.getBasicAuth().getUsername());
    }

    @Test
    void noOperationsGiveNoRequest() {
        SoapApi api = new SoapApi();
        api.setName("acme.Greeter");

        // With no operations, the supplier is never called and no request is recorded.
        assertTrue(generate(api, List.of()).isEmpty());
        // Here generateRequest is called directly, outside runWithDefault, and is expected to
        // return false for an empty operation list.
        assertFalse(generator().generateRequest(api, List.of(), INSTANCE, RESOLVER, HttpRequest::new));
    }
}
