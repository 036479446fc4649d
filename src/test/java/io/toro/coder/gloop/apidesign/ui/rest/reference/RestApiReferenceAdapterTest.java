/*
 * Tests how RestApiReferenceAdapter maps objects in a REST API model to GloopServiceIOReference
 * values that point into the bound service. The fixture has one bound GET and one unbound POST,
 * and the resolver supplies shop.GetOrder with an input field id and an output field order. The
 * adapter is queried with a selection, a raw response body property and whole operations, and with
 * objects that should yield no reference.
 */
package io.toro.coder.gloop.apidesign.ui.rest.reference;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.gloop.ui.reference.GloopServiceIOReference;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

class RestApiReferenceAdapterTest {

    /**
     * The GET on /{id} is bound to shop.GetOrder, with a path parameter id and a 200 response
     * whose body is order. The POST has only a summary and no operationLocation.
     */
    private static final String API = "{\"name\":\"orders\",\"basePath\":\"/orders\",\"paths\":[{\"path\":\"/{id}\","
            + "\"get\":{\"operationLocation\":\"shop.GetOrder\",\"parameters\":[{\"name\":\"id\",\"type\":\"PATH\"}],"
            + "\"responses\":[{\"code\":200,\"body\":\"order\"}]},\"post\":{\"summary\":\"no service\"}}]}";

    /**
     * The input id and output order match the parameter name and the response body name, which
     * gives both of them a service field to refer to.
     */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        GloopService service = new GloopService("GetOrder");
        GloopModel input = new GloopModel("input");
        input.getGloopProperties().add(new GloopString("id"));
        GloopModel output = new GloopModel("output");
        output.getGloopProperties().add(new GloopModel("order"));
        service.setInput(input);
        service.setOutput(output);
        return service;
    });

    private final RestApiReferenceAdapter adapter = new RestApiReferenceAdapter();

    @Test
    void propertiesOfABoundOperationReferToTheServiceFieldsTheyMapTo() throws GloopException {
        RestApiObservable api = RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("orders.api", API));
        OperationObservable get = api.getListPath().get(0).getOperation(Method.GET);

        // The parameter is wrapped in a StructuredSelection, so the adapter resolves the selected
        // element.
        GloopServiceIOReference parameter = (GloopServiceIOReference) adapter.getReference(
                new StructuredSelection(get.getParametersObservable().get(0)));
        // The reference names the service location and type, and the path is the input field the
        // parameter maps to.
        assertEquals("shop.GetOrder", parameter.getLocation());
        assertEquals("gloop", parameter.getType());
        assertArrayEquals(new String[] {"id"}, parameter.getPath());
        assertTrue(parameter.isInput());

        GloopServiceIOReference body = (GloopServiceIOReference) adapter.getReference(
                get.getResponsesObservable().get(0).getBodyProperty());
        // The response body maps to the output field order, so the reference is not an input.
        assertArrayEquals(new String[] {"order"}, body.getPath());
        assertFalse(body.isInput());

        // The operation itself refers to the whole service, so its path is empty.
        GloopServiceIOReference service = (GloopServiceIOReference) adapter.getReference(get);
        assertArrayEquals(new String[0], service.getPath());
        assertTrue(adapter.isReference(get));
    }

    @Test
    void operationsWithoutAServiceAndOtherObjectsHaveNoReference() throws GloopException {
        RestApiObservable api = RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("orders.api", API));
        OperationObservable post = api.getListPath().get(0).getOperation(Method.POST);

        // With no operationLocation there is no service, so the POST gets no reference. A plain
        // string and an empty selection also get null.
        assertNull(adapter.getReference(post));
        assertFalse(adapter.isReference(post));
        assertNull(adapter.getReference("text"));
        assertNull(adapter.getReference(StructuredSelection.EMPTY));
    }
}
