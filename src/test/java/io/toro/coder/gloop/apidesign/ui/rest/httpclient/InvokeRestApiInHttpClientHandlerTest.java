package io.toro.coder.gloop.apidesign.ui.rest.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.request.HttpRequest.HttpMethod;
import io.toro.coder.httpclient.request.auth.AbstractAuth.AuthType;
import io.toro.coder.httpclient.request.body.AbstractHttpBody.BodyType;
import io.toro.coder.httpclient.request.body.RawTextBody;
import io.toro.coder.httpclient.request.pair.NameValuePair;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.gloop.api.ApiAuthType;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.observable.Realm;
import org.junit.jupiter.api.Test;

class InvokeRestApiInHttpClientHandlerTest {

    /** Never contacted: the request is only built. */
    private static final IntegrateInstance INSTANCE = new IntegrateInstance("dev", URI.create("http://integrate.test:5555"), "tester");

    private static final Realm REALM = new Realm() {
        @Override
        public boolean isCurrent() {
            return true;
        }
    };

    private static OperationParameter parameter(String name, OperationParameterType type) {
        OperationParameter parameter = new OperationParameter();
        parameter.setName(name);
        parameter.setType(type);
        return parameter;
    }

    private static HttpRequest newRequest() {
        HttpRequest[] request = new HttpRequest[1];
        Realm.runWithDefault(REALM, () -> request[0] = new HttpRequest());
        return request[0];
    }

    @Test
    void restOperationWithPathQueryAndBodyParametersBecomesARequest() {
        RestApi api = new RestApi();
        api.setBasePath("/shop");
        Path path = new Path("/orders/{id}");
        Operation operation = new Operation();
        operation.setParameters(List.of(parameter("id", OperationParameterType.PATH), parameter("limit", OperationParameterType.QUERY)));
        operation.setBodyParameter(parameter("order", null));
        operation.setConsumes(List.of("application/json"));
        operation.setProduces(List.of("application/xml", "application/json"));
        path.setPost(operation);

        GloopModel input = new GloopModel("input");
        GloopInteger limit = new GloopInteger("limit");
        limit.setDefaultValue(10);
        GloopModel order = new GloopModel("order");
        GloopString note = new GloopString("note");
        note.setDefaultValue("rush");
        order.getGloopProperties().add(note);
        input.getGloopProperties().add(limit);
        input.getGloopProperties().add(order);

        HttpRequest request = newRequest();
        assertTrue(InvokeRestApiInHttpClientHandler.generateHttpRequest(api, path, operation, input, request, INSTANCE));

        assertEquals(HttpMethod.POST, request.getHttpMethod());
        assertEquals("/orders/{id}", request.getName());
        assertEquals("http://integrate.test:5555/api/shop/orders/{id}?limit=10", request.getUrl());
        assertEquals(List.of("limit=10 QUERY", "id= PATH"), request.getParameters().stream()
                .map(p -> p + " " + p.getPairType()).collect(Collectors.toList()));
        NameValuePair accept = request.getHeaders().get(0);
        assertEquals("Accept: application/xml", accept.getName() + ": " + accept.getValue());
        assertEquals(BodyType.RAW_TEXT, request.getBodyType());
        assertEquals(RawTextBody.Type.JSON, request.getRawTextBody().getType());
        assertEquals(order.asJson(true, false), request.getRawTextBody().getRawText());
        assertTrue(request.getRawTextBody().getRawText().contains("rush"));
        assertNull(request.getAuthType());
    }

    @Test
    void mockedOperationOfABasicApiGetsResponseCodeAndActiveUserVariables() {
        RestApi api = new RestApi();
        api.setBasePath("/shop");
        api.setAuthTypes(List.of(ApiAuthType.BASIC, ApiAuthType.OAUTH2));
        Path path = new Path("/orders");
        Operation operation = new Operation();
        operation.setMock(true);
        path.setGet(operation);

        HttpRequest request = newRequest();
        assertTrue(InvokeRestApiInHttpClientHandler.generateHttpRequest(api, path, operation, new GloopModel("input"), request,
                new IntegrateInstanceStore(), INSTANCE, null));

        assertEquals(HttpMethod.GET, request.getHttpMethod());
        assertEquals("http://integrate.test:5555/api/shop/orders?$gloopResponseCode=200", request.getUrl());
        assertEquals(AuthType.BASIC_AUTH, request.getAuthType());
        assertEquals("[[dev.activeUser]]", request.getBasicAuth().getUsername());
        assertEquals("[[dev.activeUser]]", request.getBasicAuth().getPassword());
        assertNull(request.getBodyType());
    }

    @Test
    void operationOutsideThePathIsRefused() {
        RestApi api = new RestApi();
        Path path = new Path("/orders");
        path.setGet(new Operation());

        HttpRequest request = newRequest();
        assertFalse(InvokeRestApiInHttpClientHandler.generateHttpRequest(api, path, new Operation(), new GloopModel("input"), request, INSTANCE));
        assertNull(request.getUrl());
        assertTrue(request.getHeaders().isEmpty());
    }
}
