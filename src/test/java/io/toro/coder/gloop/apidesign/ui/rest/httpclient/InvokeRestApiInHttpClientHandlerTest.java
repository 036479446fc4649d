/*
 * Checks how InvokeRestApiInHttpClientHandler turns a REST operation into an HttpRequest for an
 * instance, without a workbench or display. The tests pass plain RestApi, Path and Operation
 * objects plus an input model to the static generateHttpRequest. It fills a request created in an
 * always-current realm and returns whether a request was filled; the tests then compare the URL,
 * parameters, headers, body and auth. The last test goes through the file and command entry points
 * with proxied Eclipse resources. It checks that nothing is requested when the file is not a REST
 * API or the project has no instance.
 */
package io.toro.coder.gloop.apidesign.ui.rest.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.contenttype.GloopRestApiContentDescriber;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.request.HttpRequest.HttpMethod;
import io.toro.coder.httpclient.request.auth.AbstractAuth.AuthType;
import io.toro.coder.httpclient.request.body.AbstractHttpBody.BodyType;
import io.toro.coder.httpclient.request.body.RawTextBody;
import io.toro.coder.httpclient.request.pair.NameValuePair;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.ApiAuthType;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

class InvokeRestApiInHttpClientHandlerTest {

    /** Never contacted: the request is only built. */
    private static final IntegrateInstance INSTANCE = new IntegrateInstance("dev", URI.create("http://integrate.test:5555"), "tester");

    /**
     * A realm that always claims to be current, so observables and requests can be built without a
     * display thread.
     */
    private static final Realm REALM = new Realm() {
        @Override
        public boolean isCurrent() {
            return true;
        }
    };

    /**
     * An operation parameter with only its name and type set; the tests pass a null type for body
     * parameters.
     */
    private static OperationParameter parameter(String name, OperationParameterType type) {
        OperationParameter parameter = new OperationParameter();
        parameter.setName(name);
        parameter.setType(type);
        return parameter;
    }

    /**
     * HttpRequest is created inside REALM, and the one-element array carries it out of the lambda.
     */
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
        // id is a PATH parameter with no matching input property; limit is a QUERY parameter
        // backed by an integer default of 10.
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
        // true means the operation belongs to the path and the request was filled.
        assertTrue(InvokeRestApiInHttpClientHandler.generateHttpRequest(api, path, operation, input, request, INSTANCE));

        assertEquals(HttpMethod.POST, request.getHttpMethod());
        assertEquals("/orders/{id}", request.getName());
        // The URL is the instance URI, then /api, then the base path and the path with its
        // template kept, then the query built from defaults (limit=10).
        assertEquals("http://integrate.test:5555/api/shop/orders/{id}?limit=10", request.getUrl());
        // Query parameters come first. id has no input property, so its value is empty.
        assertEquals(List.of("limit=10 QUERY", "id= PATH"), request.getParameters().stream()
                .map(p -> p + " " + p.getPairType()).collect(Collectors.toList()));
        // The Accept header takes the first produced media type, application/xml.
        NameValuePair accept = request.getHeaders().get(0);
        assertEquals("Accept: application/xml", accept.getName() + ": " + accept.getValue());
        assertEquals(BodyType.RAW_TEXT, request.getBodyType());
        assertEquals(RawTextBody.Type.JSON, request.getRawTextBody().getType());
        // Because the operation consumes JSON, the body is the order model rendered as JSON,
        // including the note default.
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
        // A mocked operation gets a response-code query parameter of 200. With BASIC first among
        // the auth types, the request uses basic auth whose user and password are variables naming
        // the instance.
        operation.setMock(true);
        path.setGet(operation);

        HttpRequest request = newRequest();
        // This overload also takes an instance store and a final null argument.
        assertTrue(InvokeRestApiInHttpClientHandler.generateHttpRequest(api, path, operation, new GloopModel("input"), request,
                new IntegrateInstanceStore(), INSTANCE, null));

        assertEquals(HttpMethod.GET, request.getHttpMethod());
        assertEquals("http://integrate.test:5555/api/shop/orders?$gloopResponseCode=200", request.getUrl());
        assertEquals(AuthType.BASIC_AUTH, request.getAuthType());
        assertEquals("[[dev.activeUser]]", request.getBasicAuth().getUsername());
        assertEquals("[[dev.activeUser]]", request.getBasicAuth().getPassword());
        // A GET without a body parameter gets no body type.
        assertNull(request.getBodyType());
    }

    @Test
    void operationOutsideThePathIsRefused() {
        RestApi api = new RestApi();
        Path path = new Path("/orders");
        path.setGet(new Operation());

        HttpRequest request = newRequest();
        // The operation is a new one, not the GET stored on the path, so generation returns false
        // and leaves the request untouched.
        assertFalse(InvokeRestApiInHttpClientHandler.generateHttpRequest(api, path, new Operation(), new GloopModel("input"), request, INSTANCE));
        assertNull(request.getUrl());
        assertTrue(request.getHeaders().isEmpty());
    }

    @Test
    void headerAndFormParametersAndAnXmlBodyFillTheirParts() {
        RestApi api = new RestApi();
        api.setBasePath("/shop");
        Path path = new Path("/orders");
        Operation put = new Operation();
        // The header parameter's description is carried into its header row.
        OperationParameter trace = parameter("X-Trace", OperationParameterType.HEADER);
        trace.setDescription("Trace id");
        put.setParameters(List.of(trace));
        put.setBodyParameter(parameter("order", null));
        put.setConsumes(List.of("application/xml"));
        path.setPut(put);
        Operation post = new Operation();
        post.setParameters(List.of(parameter("note", OperationParameterType.FORM), parameter("order", OperationParameterType.FORM)));
        path.setPost(post);

        GloopModel input = new GloopModel("input");
        GloopString traceValue = new GloopString("X-Trace");
        traceValue.setDefaultValue("t-1");
        GloopString note = new GloopString("note");
        note.setDefaultValue("rush");
        note.setComments("A note");
        GloopModel order = new GloopModel("order");
        order.getGloopProperties().add(new GloopString("item"));
        input.getGloopProperties().add(traceValue);
        input.getGloopProperties().add(note);
        input.getGloopProperties().add(order);

        HttpRequest putRequest = newRequest();
        assertTrue(InvokeRestApiInHttpClientHandler.generateHttpRequest(api, path, put, input, putRequest, INSTANCE));
        assertEquals(HttpMethod.PUT, putRequest.getHttpMethod());
        assertEquals(List.of("X-Trace=t-1 HEADER Trace id"), putRequest.getHeaders().stream()
                .map(p -> p + " " + p.getPairType() + " " + p.getDescription()).collect(Collectors.toList()));
        assertEquals(BodyType.RAW_TEXT, putRequest.getBodyType());
        assertEquals(RawTextBody.Type.XML, putRequest.getRawTextBody().getType());
        // Consuming application/xml makes the body the order model rendered as XML.
        assertEquals(order.asXml(false, Map.of(), false, true), putRequest.getRawTextBody().getRawText());

        HttpRequest postRequest = newRequest();
        assertTrue(InvokeRestApiInHttpClientHandler.generateHttpRequest(api, path, post, input, postRequest, INSTANCE));
        assertEquals(HttpMethod.POST, postRequest.getHttpMethod());
        // FORM parameters send form-urlencoded data; note carries its default value and uses its
        // comments as the description.
        assertEquals(BodyType.FORM_URLENCODED, postRequest.getBodyType());
        // a model gets its row without a value
        assertEquals(List.of("note=rush FORM A note", "order= FORM null"), postRequest.getFormUrlEncodedBody().getData().stream()
                .map(p -> p + " " + p.getPairType() + " " + p.getDescription()).collect(Collectors.toList()));
    }

    /** A file of project "dev"; an .api file is described as REST when rest is true. */
    private static IFile file(String name, boolean rest) {
        // Each proxy answers only the calls listed and returns null for all others. The project is
        // named dev, and the content description reports the REST flag only for the REST
        // content-type key. The file exists under /dev/pkg/code.
        IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] {IProject.class},
                (proxy, method, args) -> method.getName().equals("getName") ? "dev" : null);
        IContentDescription description = (IContentDescription) Proxy.newProxyInstance(IContentDescription.class.getClassLoader(),
                new Class<?>[] {IContentDescription.class}, (proxy, method, args) -> method.getName().equals("getProperty")
                        && GloopRestApiContentDescriber.GLOOP_REST_API_CONTENT_TYPE.equals(args[0]) ? rest : null);
        return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "exists" -> true;
                    case "getFileExtension" -> new org.eclipse.core.runtime.Path(name).getFileExtension();
                    case "getContentDescription" -> description;
                    case "getProject" -> project;
                    case "getFullPath" -> new org.eclipse.core.runtime.Path("/dev/pkg/code/" + name);
                    default -> null;
                });
    }

    @Test
    void filesThatAreNoRestApiAndOperationsWithoutInstanceGiveNoRequest() throws Exception {
        // A store with no instance for any name.
        IntegrateInstanceStore noInstances = new IntegrateInstanceStore() {
            @Override
            public Optional<IntegrateInstance> getInstanceByName(String name) {
                return Optional.empty();
            }
        };
        List<HttpRequest> requests = new ArrayList<>();
        // The supplier logs each request it makes, so the test can show that none was ever asked
        // for.
        Supplier<HttpRequest> supplier = () -> {
            requests.add(newRequest());
            return requests.get(requests.size() - 1);
        };
        // A .gloop file, and an .api file not described as REST, both give no request.
        assertFalse(InvokeRestApiInHttpClientHandler.generateHttpRequest(file("GetOrders.gloop", false), supplier, noInstances));
        assertFalse(InvokeRestApiInHttpClientHandler.generateHttpRequest(file("Billing.api", false), supplier, noInstances));

        // an operation selected in the editor of project "dev", which has no instance
        RestApi api = (RestApi) Api.unmarshall("Orders.api", "{\"type\":\"rest\",\"paths\":[{\"path\":\"/list\",\"get\":{}}]}");
        Object[] path = new Object[1];
        // The selection holds the first path observable, built in the always-current realm.
        Realm.runWithDefault(REALM, () -> path[0] = RestApiObservableFactory.make(CoderGloopResolver.empty(), api).getPathsObservable().get(0));
        IProject project = file("Orders.api", true).getProject();
        // The editor adapts to project dev, and the window's getService answers with the empty
        // store, so no instance is found for the project.
        IEditorPart editor = (IEditorPart) Proxy.newProxyInstance(IEditorPart.class.getClassLoader(), new Class<?>[] {IEditorPart.class},
                (proxy, method, args) -> method.getName().equals("getAdapter") && args[0] == IProject.class ? project : null);
        IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(IWorkbenchWindow.class.getClassLoader(),
                new Class<?>[] {IWorkbenchWindow.class}, (proxy, method, args) -> method.getName().equals("getService") ? noInstances : null);
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(path[0]));
        context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, window);
        context.addVariable(ISources.ACTIVE_EDITOR_NAME, editor);
        // With no instance, the handler stops before asking the supplier, so none of the three
        // calls created a request.
        assertFalse(new InvokeRestApiInHttpClientHandler().generateRequest(new ExecutionEvent(null, Map.of(), null, context), supplier));
        assertTrue(requests.isEmpty());
    }
}
