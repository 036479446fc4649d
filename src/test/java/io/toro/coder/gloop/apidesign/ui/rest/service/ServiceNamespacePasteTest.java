/*
 * Pasting a service namespace onto an operation's Service row through ApiTextPasteAdapter binds
 * that service and takes the operation's input from it, as one undoable batch. Pasting onto a path
 * row is declined. The adapter only records steps in a BatchOperationBuilder. Nothing changes
 * until the built batch is run by the undo manager, and undoing it clears the binding.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.gloop.apidesign.ui.rest.clipboard.ApiTextPasteAdapter;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import org.junit.jupiter.api.Test;

/** Binding a service by pasting its namespace onto an operation's Service row. */
class ServiceNamespacePasteTest {
    /**
     * The only GET is empty, so the operation starts with no operation location and no input.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":[{\"path\":\"/orders\",\"get\":{}}]}";

    /** Every namespace is a service taking a string "q". */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        // The service is named after the text following the last dot, so "shop.ListOrders" gives
        // "ListOrders". A namespace with no dot gives index -1 + 1 = 0, which keeps the whole
        // string.
        GloopService service = new GloopService(namespace.substring(namespace.lastIndexOf('.') + 1));
        GloopModel input = new GloopModel("input");
        input.getGloopProperties().add(new GloopString("q"));
        service.setInput(input);
        return service;
    });

    @Test
    void aPastedNamespaceBindsTheServiceAndOtherRowsTakeNoService() throws GloopException {
        OperationObservable get = RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("shop.api", API))
                .getListPath().get(0).getOperation(Method.GET);
        DefaultUndoManager undoManager = new DefaultUndoManager();

        BatchOperation.BatchOperationBuilder paste = new BatchOperation.BatchOperationBuilder("Paste Text");
        // Accepting the paste returns the same Service row it was given.
        assertSame(get.getOperationService(), ApiTextPasteAdapter.performPasteText(get.getOperationService(), "shop.ListOrders", paste, RESOLVER));
        undoManager.execute(paste.build());
        assertEquals("shop.ListOrders", get.getOperationLocation());
        // The operation's input now comes from the resolved service, whose only property is "q".
        assertEquals("q", get.getInputModel().getProperties().get(0).getName());

        // A path row declines the paste and returns null. Its builder is thrown away, so nothing
        // is queued.
        assertNull(ApiTextPasteAdapter.performPasteText(get.getPathObservable(), "shop.Other", new BatchOperation.BatchOperationBuilder("Paste Text"), RESOLVER));
        // Undoing the batch removes the binding again.
        undoManager.undo();
        assertNull(get.getOperationLocation());
    }
}
