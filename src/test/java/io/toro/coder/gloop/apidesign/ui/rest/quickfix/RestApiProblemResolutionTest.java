/*
 * Tests the REST API quick fixes. Each model test parses a JSON fixture into an API observable,
 * finds a node with a RestApiUtil.findProperty path string, applies a resolution to that node with
 * the shared undo manager and resolver, and then checks the model. The last test gives
 * RestApiProblemResolutionGenerator a proxy IMarker whose attribute lookups are answered from a
 * map, and compares the fix labels offered for each problem id. The two resolvers and the make
 * helper feed every model test. JUnit creates a new test instance per method, so each test starts
 * with empty undo history.
 */
package io.toro.coder.gloop.apidesign.ui.rest.quickfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.AddPathParameterResolution;
import io.toro.coder.gloop.apidesign.ui.rest.path.ReplacePathParameterWithSuggestionResolution;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.ResponseBodyMockDataMismatchProduceTypeResolution;
import io.toro.coder.gloop.apidesign.ui.rest.service.RefreshServiceResolution;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

/** Each resolution applied to the node a marker names, as the Problems view's Quick Fix runs it. */
class RestApiProblemResolutionTest {

    /**
     * Each path sets up one fix. Path 0 uses {id} in /a/{id} but its GET and POST, both bound to
     * shop.Get, declare no parameters, and it has a summary to delete. Path 1 repeats {idd}. Path
     * 2 is a mocked GET that produces only application/json, while its 200 response carries TEXT
     * mock data.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":["
            + "{\"path\":\"/a/{id}\",\"summary\":\"s\",\"get\":{\"operationLocation\":\"shop.Get\"},\"post\":{\"operationLocation\":\"shop.Get\"}},"
            + "{\"path\":\"/b/{idd}/{idd}\"},"
            + "{\"path\":\"/c\",\"get\":{\"operationLocation\":\"shop.Get\",\"mock\":true,\"produces\":[\"application/json\"],"
            + "\"responses\":[{\"code\":200,\"bodyMockData\":{\"mockDataType\":\"TEXT\"}}]}}]}";

    /**
     * Answers every namespace with a service named Get that has empty input and output models, so
     * every operationLocation in the fixture resolves. The lambda builds a new service on each
     * call.
     */
    private static final GloopResolver SERVICES = new ServiceResolver(namespace -> {
        GloopService service = new GloopService("Get");
        service.setInput(new GloopModel("input"));
        service.setOutput(new GloopModel("output"));
        return service;
    });

    /**
     * The lambda throws for every namespace, so a model built with this resolver has no operation
     * bound to a service.
     */
    private static final GloopResolver NOTHING = new ServiceResolver(namespace -> {
        throw new GloopException("No service " + namespace);
    });

    private final DefaultUndoManager undoManager = new DefaultUndoManager();

    @Test
    void eachResolutionRepairsTheModelInOneUndoStep() throws GloopException {
        // Built with SERVICES, so both operations on path 0 are bound when the fixes run.
        RestApiObservable api = make(SERVICES);
        // The resolution removes the property named by the node it is given. The third argument is
        // passed as null in every call in this class.
        new DeletePropertyResolution("summary").apply(api, RestApiUtil.findProperty(api, "paths[0]/summary"), null, undoManager, SERVICES);
        assertNull(api.getListPath().get(0).getSummary());

        // The path parameter is added to every operation under the path, so GET and POST must each
        // list exactly one entry, "id PATH".
        new AddPathParameterResolution("id").apply(api, RestApiUtil.findProperty(api, "paths[0]"), null, undoManager, SERVICES);
        for (OperationObservable operation : api.getListPath().get(0).getOperationList().getList()) {
            assertEquals(List.of("id PATH"), operation.getParameters().stream()
                    .map(parameter -> parameter.getName() + " " + parameter.getType()).collect(Collectors.toList()));
        }
        // A single undo clears the parameter from both operations, which shows the additions were
        // recorded as one step.
        undoManager.undo();
        assertTrue(api.getListPath().get(0).getOperationList().getList().stream().allMatch(operation -> operation.getParameters().isEmpty()));

        // Every occurrence is replaced, so /b/{idd}/{idd} becomes /b/{id}/{id}.
        new ReplacePathParameterWithSuggestionResolution("idd", "id").apply(api, RestApiUtil.findProperty(api, "paths[1]"), null, undoManager, SERVICES);
        assertEquals("/b/{id}/{id}", api.getListPath().get(1).getKeyPath());

        // The fix is applied to the response's bodyMockData node, but it changes the owning
        // operation: text/plain is appended after the existing application/json.
        new ResponseBodyMockDataMismatchProduceTypeResolution("text/plain").apply(api,
                RestApiUtil.findProperty(api, "paths[2]/operations/get/responses/0/bodyMockData"), null, undoManager, SERVICES);
        assertEquals(List.of("application/json", "text/plain"), RestApiUtil.getRestOperation(
                RestApiUtil.findProperty(api, "paths[2]/operations/get")).getProduces());
    }

    @Test
    void refreshBindsTheServiceThatNowResolves() throws GloopException {
        // Built with NOTHING, so resolving shop.Get fails and the GET on path 0 starts unbound.
        RestApiObservable api = make(NOTHING);
        OperationObservable get = RestApiUtil.getRestOperation(RestApiUtil.findProperty(api, "paths[0]/operations/get"));
        assertFalse(RestApiUtil.hasService(get));

        // The refresh receives SERVICES, which now resolves shop.Get, and binds it on the same
        // operation object held in get.
        new RefreshServiceResolution().apply(api, RestApiUtil.findProperty(api, "paths[0]/operations/get/service"), null, undoManager, SERVICES);
        assertTrue(RestApiUtil.hasService(get));
    }

    @Test
    void addPropertyReachesEveryOperationBoundToTheService() throws GloopException {
        // A one-element array holds the service text and acts as the file. Both the resolver and
        // the modifier lambdas read and replace its content.
        String[] file = { SERVICES.resolveService("shop.Get").marshall() };
        // Every resolve parses whatever text the file holds at that moment.
        GloopResolver fromFile = new ServiceResolver(namespace -> AbstractGloopService.unmarshall(file[0]));
        // Two paths are bound to the same service, each with one query parameter (a1 and a2),
        // while the service input starts empty.
        RestApiObservable api = RestApiObservableFactory.make(fromFile, (RestApi) Api.unmarshall("shop.api", "{\"name\":\"shop\",\"paths\":["
                + "{\"path\":\"/a\",\"get\":{\"operationLocation\":\"shop.Get\",\"parameters\":[{\"name\":\"a1\",\"type\":\"QUERY\"}]}},"
                + "{\"path\":\"/b\",\"get\":{\"operationLocation\":\"shop.Get\",\"parameters\":[{\"name\":\"a2\",\"type\":\"QUERY\"}]}}]}"));
        // as WorkspaceServiceModifier: the service read from the file, changed and written back
        ServiceModifier toFile = (type, location, modifier) -> {
            // Each call parses the file again, applies the modifier to a fresh observable, and
            // writes the result back. The second iteration's change therefore builds on the first
            // one.
            try {
                GloopServiceObservable service = GloopObservableFactory.make(CoderGloopResolver.empty(), (GloopService) AbstractGloopService.unmarshall(file[0]));
                IStatus status = modifier.apply(service);
                file[0] = service.getGloopService().marshall();
                return status;
            } catch (GloopException e) {
                throw new IllegalStateException(e);
            }
        };

        // One add-property operation runs per query parameter, each adding a string property named
        // after that parameter to the shared service.
        for (String path : List.of("paths[0]/operations/get/parameters/0", "paths[1]/operations/get/parameters/0")) {
            OperationParameterObservable parameter = (OperationParameterObservable) RestApiUtil.findProperty(api, path);
            undoManager.execute(RestApiOperationFactory.createAddSetParameterPropertyOperation(GloopObservableFactory.make(
                    CoderGloopResolver.empty(), false, null, new GloopString(parameter.getName())), -1, parameter, toFile));
            // After the operation, the parameter's gloop object has the parameter's own name, so
            // the parameter is linked to the new property.
            assertEquals(parameter.getName(), parameter.getGloopObject().getName());
        }
        // The file holds a1 then a2, which shows the second write started from the content the
        // first one left.
        assertEquals("[a1, a2]", AbstractGloopService.unmarshall(file[0]).getInput().getGloopProperties().stream()
                .map(property -> property.getName()).collect(Collectors.toList()).toString());
        // Both operations now see both inputs, not just their own, because the change reaches
        // every operation bound to the service.
        for (PathObservable path : api.getListPath()) {
            assertEquals("[a1, a2]", path.getOperation(Method.GET).getInputModel().getProperties().stream()
                    .map(property -> property.getName()).collect(Collectors.toList()).toString());
        }
    }

    @Test
    void theGeneratorOffersTheFixesMappedToEachProblem() {
        // Each assertion pairs a problem id, plus any extra attributes it uses, with the exact
        // ordered list of fix labels.
        assertEquals(List.of("Edit path"), labels(Map.of("restApiProblemId", "restApiProblem.pathHasInvalidCharacters")));
        // Given a key, a suggestion and a target parameter, this problem offers three fixes in
        // order: edit, add the key, and replace the target with the suggestion.
        assertEquals(List.of("Edit path", "Add 'id' Path Parameter", "Replace path parameter 'idd' with 'id'"),
                labels(Map.of("restApiProblemId", "restApiProblem.pathParameterObjectNotFound", "restApiKey", "id",
                        "restApiPathParameterSuggestions", "id", "restApiTargetPathParameter", "idd")));
        assertEquals(List.of("Add operation"), labels(Map.of("restApiProblemId", "restApiProblem.pathHasNoOperations")));
        // The namespace attribute lets the generator offer a refresh next to the edit.
        assertEquals(List.of("Edit service", "Refresh service"), labels(Map.of("restApiProblemId", "restApiProblem.operationServiceNotFound",
                "restApiServiceNamespace", "shop.Get")));
        assertEquals(List.of("Edit parameter", "Edit path", "Edit type", "Delete parameter"),
                labels(Map.of("restApiProblemId", "restApiProblem.parameterIsNotBeingUsedByPath")));
        assertEquals(List.of("Add Response"), labels(Map.of("restApiProblemId", "restApiProblem.operationHasNoResponses")));
        assertEquals(List.of("Add property", "Edit response header", "Edit service", "Refresh service", "Delete response header"),
                labels(Map.of("restApiProblemId", "restApiProblem.responseHeaderObjectNotFound")));
        assertEquals(List.of("Edit summary", "Delete summary"), labels(Map.of("restApiProblemId", "restApiProblem.summaryLengthIsInvalid")));
        assertEquals(List.of("Edit documentation URL"), labels(Map.of("restApiProblemId", "restApiProblem.urlIsInvalid")));
        // The expected label keeps its trailing space, and the problem id is written exactly as
        // the generator matches it.
        assertEquals(List.of("Add produce 'text/plain' "), labels(Map.of("restApiProblemId", "restApiProblem.responseBodyMockDataMistachProducesType",
                "restApiKey", "text/plain")));
        // No labels are offered here, yet labels still requires hasResolutions to be true for this
        // marker.
        assertEquals(List.of(), labels(Map.of("restApiProblemId", "restApiProblem.reservedPath")));
    }

    /** The labels of the fixes offered for a marker with these attributes (short names). */
    private static List<String> labels(Map<String, String> attributes) {
        // The proxy answers only getAttribute; every other IMarker method returns null.
        IMarker marker = (IMarker) Proxy.newProxyInstance(IMarker.class.getClassLoader(), new Class<?>[] { IMarker.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getAttribute")) {
                        // The greedy pattern strips everything up to the last dot, so a key such
                        // as x.y.restApiKey is looked up as restApiKey.
                        String name = ((String) args[0]).replaceAll(".*\\.", "");
                        // If the map has no entry, the result is the caller's default when
                        // getAttribute was given one, otherwise null.
                        return attributes.getOrDefault(name, args.length > 1 ? (String) args[1] : null);
                    }
                    return null;
                });
        // A new generator instance is used for each call.
        assertTrue(new RestApiProblemResolutionGenerator().hasResolutions(marker));
        return Arrays.stream(new RestApiProblemResolutionGenerator().getResolutions(marker)).map(fix -> fix.getLabel())
                .collect(Collectors.toList());
    }

    /**
     * Parses the fixture as shop.api and builds the observable with the given resolver, so the
     * same text can be bound or unbound.
     */
    private static RestApiObservable make(GloopResolver resolver) throws GloopException {
        return RestApiObservableFactory.make(resolver, (RestApi) Api.unmarshall("shop.api", API));
    }
}
