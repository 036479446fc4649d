/*
 * Walks the Response content-assist template through its steps. The top template selects the
 * operation's response list and offers a status step. A status template then adds a 404 response
 * and offers a body step, then a header step, each with its own prompt message. Proposals are
 * gathered from each step's providers against a target, and the whole run is undone at the end.
 * The context helper wraps a target with the shared undo manager.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** The '.' Response template: the response list, then a status, a body and headers. */
class ResponseTemplateProposalTest {
    /**
     * The single existing 200 response means the new response lands at index 1.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":[{\"path\":\"/orders\",\"get\":{"
            + "\"operationLocation\":\"shop.ListOrders\",\"responses\":[{\"code\":200,\"description\":\"OK\"}]}}]}";

    /** shop.ListOrders answers a string "orders" and a "headers" model. */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        GloopService service = new GloopService("ListOrders");
        GloopModel output = new GloopModel("output");
        output.getGloopProperties().add(new GloopString("orders"));
        output.getGloopProperties().add(new GloopModel("headers"));
        service.setOutput(output);
        return service;
    });

    @Test
    void stepsAddAResponseWithABodyInOneUndoableRun() throws GloopException {
        // Creates the default display if none exists yet, before any proposal code runs.
        Display.getDefault();
        OperationObservable get = RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("shop.api", API))
                .getListPath().get(0).getOperation(Method.GET);
        DefaultUndoManager undoManager = new DefaultUndoManager();

        ResponseTemplateProposal template = new ResponseTemplateProposal(null, "Response", 1);
        // Applying the template returns a selection of the response list, which becomes the target
        // of the status step.
        assertEquals(new StructuredSelection(get.getResponseList()), template.apply(context(get, undoManager)));
        // The first call to next returns the status provider and sets the prompt. The second call
        // returns nothing, so the status step is offered only once.
        Set<ContentProposalProvider> statusStep = template.next(context(get.getResponseList(), undoManager), Set.of(), template);
        assertTrue(statusStep.iterator().next() instanceof ResponseStatusContentProposalProvider);
        assertEquals("Choose response status", template.getMessage());
        assertTrue(template.next(context(get.getResponseList(), undoManager), Set.of(), template).isEmpty());

        ResponseStatusTemplateProposal status = new ResponseStatusTemplateProposal(null, 404, "Not Found", "Response", 1);
        // Applying the status to the response list appends a 404 response after the existing 200.
        status.apply(context(get.getResponseList(), undoManager));
        OperationResponseObservable notFound = get.getResponsesObservable().get(1);
        assertEquals(404, notFound.getStatusCode());
        // After the status is applied, next offers the body step, changes the message, and selects
        // the new response's body property.
        Set<ContentProposalProvider> bodyStep = status.next(context(notFound.getBodyProperty(), undoManager), Set.of(), status);
        assertEquals("Choose response body", status.getMessage());
        assertEquals(new StructuredSelection(notFound.getBodyProperty()), status.getSelection(null));

        // Body proposals are keyed by the service output field names, so orders is offered.
        ContentProposal orders = proposals(bodyStep, notFound.getBodyProperty()).stream()
                .filter(p -> "orders".equals(p.getKey())).findFirst().get();
        // Applying the proposal sets the response body to the name of the chosen field.
        orders.apply(context(notFound.getBodyProperty(), undoManager));
        assertEquals("orders", notFound.getBody());

        // Passing the applied orders proposal as the last argument moves the run on to the header
        // step.
        Set<ContentProposalProvider> headerStep = status.next(context(notFound.getBodyProperty(), undoManager), Set.of(), orders);
        assertEquals("Choose response header", status.getMessage());
        // Only header object proposals are kept. The headers model is offered, and the orders
        // string is not among them.
        assertEquals(List.of("headers"), proposals(headerStep, notFound.getHeadersProperty()).stream()
                .filter(p -> p instanceof ResponseHeaderObjectContentProposal).map(ContentProposal::getKey).toList());
        // With the headers as target and no last proposal, next returns an empty set and the run
        // ends.
        assertTrue(status.next(context(notFound.getHeadersProperty(), undoManager), Set.of(), null).isEmpty());

        // Two undos take the operation back to its single 200 response.
        undoManager.undo();
        undoManager.undo();
        assertEquals(1, get.getResponsesObservable().size());
    }

    private static ContentAssistContext context(Object target, DefaultUndoManager undoManager) {
        // The second argument is null and the style is SWT.NONE for every step.
        return new ContentAssistContext(target, null, undoManager, SWT.NONE);
    }

    private static List<ContentProposal> proposals(Set<ContentProposalProvider> providers, Object target) {
        List<ContentProposal> proposals = new ArrayList<>();
        // Every provider is asked about a selection of the target, and each one's results are
        // added to one list. Across providers, the order follows the set's iteration order.
        providers.forEach(provider -> provider.getProposals(null, new StructuredSelection(target), target, proposals::addAll));
        return proposals;
    }
}
