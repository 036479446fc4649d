/*
 * Renaming an operation's path parameter or response body through RestApiOperationFactory also
 * renames the matching property of the bound service, and undo restores both sides. operation()
 * builds a GET whose location resolves through RESOLVER to the service unmarshalled from SERVICE.
 * Each test also builds its own GloopServiceObservable from the same JSON. It hands that
 * observable to the rename operations through a TestServiceModifier, so the assertions can check
 * the service model and the operation separately.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class RenamePropertyServiceOperationTest {

    /**
     * One path "/{id}" with a GET bound to shop.GetOrder, a PATH parameter "id", and a 200
     * response whose body names the output property "result".
     */
    private static final String API = "{\"name\":\"orders\",\"basePath\":\"/orders\",\"paths\":[{\"path\":\"/{id}\",\"get\":{"
            + "\"operationLocation\":\"shop.GetOrder\",\"operationType\":\"gloop\",\"parameters\":[{\"name\":\"id\",\"type\":\"PATH\"}],"
            + "\"responses\":[{\"code\":200,\"body\":\"result\"}]}}]}";
    /**
     * Input property "id" and output property "result" match the names used in API, so both the
     * parameter and the body start out pointing at existing service properties.
     */
    private static final String SERVICE = "{\"name\":\"GetOrder\",\"input\":{\"name\":\"input\",\"type\":\"model\",\"properties\":"
            + "[{\"type\":\"integer\",\"name\":\"id\"}]},\"output\":{\"name\":\"output\",\"type\":\"model\",\"properties\":"
            + "[{\"type\":\"string\",\"name\":\"result\"}]}}";

    /**
     * The lambda ignores the namespace and always unmarshalls SERVICE, so any operation location
     * resolves to this one service.
     */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        return AbstractGloopService.unmarshall(SERVICE);
    });

    @Test
    void renamingAParameterOrBodyRenamesTheServicePropertyAndUndoRestoresIt() throws GloopException {
        OperationObservable get = operation();
        GloopServiceObservable service = GloopObservableFactory.make(CoderGloopResolver.empty(),
                (GloopService) AbstractGloopService.unmarshall(SERVICE));
        TestServiceModifier modifier = new TestServiceModifier(service);
        OperationParameterObservable id = get.getParametersObservable().get(0);
        OperationResponseObservable ok = get.getResponsesObservable().get(0);
        DefaultUndoManager undoManager = new DefaultUndoManager();

        // The entered name "Order Id" is expected to be stored as "orderId", on both the parameter
        // and the service's input property.
        undoManager.execute(RestApiOperationFactory.createRenameParameterProperty(id, "Order Id", modifier));
        undoManager.execute(RestApiOperationFactory.createRenameResponseBodyProperty(ok, "orders", modifier));
        assertEquals("orderId", service.getInputModel().getProperties().get(0).getName());
        assertEquals("orderId", id.getName());
        assertEquals("orders", service.getOutputModel().getProperties().get(0).getName());
        assertEquals("orders", ok.getBody());

        // Undo runs in reverse order: the first call reverts the body rename, the second reverts
        // the parameter rename.
        undoManager.undo();
        undoManager.undo();
        assertEquals("id", service.getInputModel().getProperties().get(0).getName());
        assertEquals("id", id.getName());
        assertEquals("result", ok.getBody());
    }

    @Test
    void nothingIsRenamedWithoutAServiceOrANewName() throws Exception {
        OperationObservable get = operation();
        OperationParameterObservable id = get.getParametersObservable().get(0);
        GloopServiceObservable service = GloopObservableFactory.make(CoderGloopResolver.empty(),
                (GloopService) AbstractGloopService.unmarshall(SERVICE));

        // The modifier passes a plain string to the callback instead of a service, so the rename
        // has no service to change and must report CANCEL rather than throw.
        ServiceModifier noService = (type, location, modifier) -> modifier.apply("not a service");
        // The operations are run directly with null arguments instead of through an undo manager,
        // so their returned status can be read.
        assertEquals(IStatus.CANCEL, RestApiOperationFactory.createRenameParameterProperty(id, "key", noService)
                .execute(null, null).getSeverity());
        // Renaming "id" to the name it already has is also expected to cancel.
        assertEquals(IStatus.CANCEL, RestApiOperationFactory.createRenameParameterProperty(id, "id", new TestServiceModifier(service))
                .execute(null, null).getSeverity());
        assertEquals("id", id.getName());
        assertEquals("id", service.getInputModel().getProperties().get(0).getName());
        // The operation's input model still has a child "id", so neither cancelled rename touched
        // it.
        assertFalse(get.getInputModel().getChild("id") == null);
    }

    /**
     * A new tree is built on each call, so the two tests never share observables.
     */
    private static OperationObservable operation() throws GloopException {
        return RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("orders.api", API)).getListPath().get(0)
                .getOperation(Method.GET);
    }
}
