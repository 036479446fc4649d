/*
 * Exercises RestApiOperationFactory on an observable tree built from a small REST API. Each
 * factory result runs through a DefaultUndoManager, the underlying RestApi model is checked
 * directly, and undoing every step must give back the exact marshalled JSON. Before each test a
 * fresh API, observable tree and GET observable are built. The resolver supplies the one service
 * the operation names, and its input and output models feed the parameters still on offer and the
 * response body.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.MockData.MockDataType;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RestApiOperationFactoryTest {

    /**
     * One path, /{id}, whose GET is bound to shop.GetOrder, with one PATH parameter id and a 200
     * response whose body is order.
     */
    private static final String API = "{\"name\":\"orders\",\"basePath\":\"/orders\",\"paths\":[{\"path\":\"/{id}\",\"get\":{"
            + "\"operationLocation\":\"shop.GetOrder\",\"parameters\":[{\"name\":\"id\",\"type\":\"PATH\"}],"
            + "\"responses\":[{\"code\":200,\"body\":\"order\"}]}}]}";

    /** Resolves the one service the API names. */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        // Any other namespace fails, so an unexpected service lookup shows up as a GloopException.
        if (!"shop.GetOrder".equals(namespace)) {
            throw new GloopException("No service " + namespace);
        }
        GloopService service = new GloopService("GetOrder");
        // The input holds id and q. Since id is already a parameter, q is the only one left to
        // offer.
        service.setInput(model("input", new GloopString("id"), new GloopString("q")));
        // The output holds the model named order, which the 200 response's body refers to, and an
        // integer status.
        service.setOutput(model("output", new GloopModel("order"), new GloopInteger("status")));
        return service;
    });

    private RestApi api;
    private RestApiObservable restApi;
    private OperationObservable get;
    /**
     * JUnit creates a test instance per method by default, so each test starts with an empty undo
     * history.
     */
    private DefaultUndoManager undoManager = new DefaultUndoManager();

    @BeforeEach
    void makeApi() throws GloopException {
        api = (RestApi) Api.unmarshall("orders.api", API);
        restApi = RestApiObservableFactory.make(RESOLVER, api);
        get = restApi.getListPath().get(0).getOperation(Method.GET);
    }

    @Test
    void operationsEditTheModelAndUndoRestoresIt() {
        String original = api.marshall();
        List<Object> sources = new ArrayList<>();
        // Collects the source of every changed event so the test can check that they all come from
        // ApiPropertyObservable instances.
        restApi.addModelPropertyChangeListener("changed", e -> sources.add(e.getSource()));
        PathObservable path = restApi.getListPath().get(0);
        OperationResponseObservable response = get.getResponsesObservable().get(0);
        assertEquals("order", response.getBodyObject().getName());

        undoManager.execute(RestApiOperationFactory.createToggleOperationDeprecated(List.of(get)));
        undoManager.execute(RestApiOperationFactory.createToggleMultiMockData(Set.of(get), true));
        // Conversion moves the same operation object from the GET slot to POST, which is why get
        // stays usable in the later steps.
        undoManager.execute(RestApiOperationFactory.createConvertToOperation(get, Method.POST));
        // Builds the next parameter the service input still offers. With id taken, that is q.
        OperationParameterObservable query = RestApiObservableFactory.makeAvailableOperationParameter(get);
        undoManager.execute(RestApiOperationFactory.createAddOperationParameter(query, get.getParameterList()));
        undoManager.execute(RestApiOperationFactory.createSetOperationResponseStatus(404, response));
        undoManager.execute(RestApiOperationFactory.createAddOperationTag("orders", get.getTagList()));

        Path model = api.getPaths().get(0);
        assertNull(model.getGet());
        assertSame(get.getOperation(), model.getPost());
        assertTrue(model.getPost().isDeprecated() && model.getPost().isMock());
        assertEquals("q", model.getPost().getParameters().get(1).getName());
        assertEquals("q", query.getGloopObject().getName());
        assertEquals(404, model.getPost().getResponses().get(0).getCode());
        assertEquals(List.of("orders"), model.getPost().getTags());
        assertTrue(api.marshall().contains("\"post\""));
        assertTrue(sources.stream().allMatch(ApiPropertyObservable.class::isInstance));

        undoManager.execute(RestApiOperationFactory.createDelete(path));
        assertTrue(api.getPaths().isEmpty());

        // Undoing all seven steps, newest first, must give back the original JSON string and put
        // the very same GET observable back under the path.
        while (undoManager.canUndo()) {
            undoManager.undo();
        }
        assertEquals(original, api.marshall());
        assertSame(get, path.getOperation(Method.GET));
    }

    @Test
    void deletingFieldsClearsTheirValuesUntilUndone() {
        String original = api.marshall();
        OperationResponseObservable response = get.getResponsesObservable().get(0);

        undoManager.execute(RestApiOperationFactory.createSetMockDataValue(response.getBodyMockData(), "{}", MockDataType.JSON));
        assertNotEquals(original, api.marshall());
        // The three deletes (mock data, body property, first parameter) each clear their value and
        // each count as one undo step.
        undoManager.execute(RestApiOperationFactory.createDelete(response.getBodyMockData()));
        undoManager.execute(RestApiOperationFactory.createDelete(response.getBodyProperty()));
        undoManager.execute(RestApiOperationFactory.createDelete(get.getParametersObservable().get(0)));
        assertNull(response.getBody());
        assertNull(response.getBodyObject());
        assertTrue(get.getParameters().isEmpty());

        // The first two undos bring back the parameter and then the body property, so the body
        // object named order resolves again.
        undoManager.undo();
        undoManager.undo();
        assertEquals("order", response.getBodyObject().getName());
        // The third undo restores the deleted mock data with its JSON type. The fourth reverts the
        // set, which returns the original text.
        undoManager.undo();
        assertEquals(MockDataType.JSON, response.getBodyMockData().getMockDataType());
        undoManager.undo();
        assertEquals(original, api.marshall());
    }

    @Test
    void nothingToBuildGivesNoOperation() {
        // A null item, the API root itself and an object that is no API property each yield no
        // operation at all, returned as null.
        assertNull(RestApiOperationFactory.createAddOperationParameter(null, get.getParameterList()));
        assertNull(RestApiOperationFactory.createAddConsume(null, get.getConsumeList()));
        assertNull(RestApiOperationFactory.createDelete(restApi));
        assertNull(RestApiOperationFactory.createDelete("not a property"));
    }

    /**
     * Builds a named GloopModel holding the given properties in their given order.
     */
    private static GloopModel model(String name, io.toro.gloop.object.property.GloopObject<?>... properties) {
        GloopModel model = new GloopModel(name);
        model.getGloopProperties().addAll(List.of(properties));
        return model;
    }
}
