/*
 * Resolves an API whose GET operation is bound to shop.GetOrder, a service built here with one
 * string input "id", and asks the parameter proposal provider for proposals on that operation's
 * path parameter. The single proposal carries the input property's name, type and comment, the
 * provider's category, and the priority given to the constructor. Applying it returns a selection
 * of the same parameter and records nothing undoable. A target that is not a parameter gets no
 * proposals.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class ParameterObjectContentProposalProviderTest {

    /**
     * The operation's only parameter is the PATH parameter "id", and its operationLocation names
     * the service that the resolver below supplies.
     */
    private static final String API = "{\"name\":\"orders\",\"basePath\":\"/orders\",\"paths\":[{\"path\":\"/{id}\","
            + "\"get\":{\"operationLocation\":\"shop.GetOrder\",\"parameters\":[{\"name\":\"id\",\"type\":\"PATH\"}]}}]}";

    /** shop.GetOrder takes a string "id" with a comment. */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        // The lambda ignores the namespace and builds the same service for any lookup.
        GloopService service = new GloopService("GetOrder");
        GloopModel input = new GloopModel("input");
        GloopString id = new GloopString("id");
        id.setComments("The order's id");
        input.getGloopProperties().add(id);
        service.setInput(input);
        return service;
    });

    @Test
    void inputPropertiesAreProposedAndApplyingOneSelectsItsParameter() throws GloopException {
        // Ensures an SWT display exists before a proposal with an image is built.
        Display.getDefault();
        OperationObservable get = RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("orders.api", API))
                .getListPath().get(0).getOperation(Method.GET);
        OperationParameterObservable parameter = get.getParametersObservable().get(0);
        List<ContentProposal> proposals = new ArrayList<>();

        // The 2 passed to the constructor comes back as the proposal's priority, and proposals
        // arrive through the consumer, which adds each batch to the list.
        new ParameterObjectContentProposalProvider(2).getProposals(null, new StructuredSelection(parameter), parameter, proposals::addAll);

        assertEquals(1, proposals.size());
        ContentProposal proposal = proposals.get(0);
        // The label joins the property name and its type name with " : ".
        assertEquals("id : String", proposal.getLabel().getString());
        assertEquals("id", proposal.getKey());
        assertEquals("The order's id", proposal.getInformation());
        assertEquals(ParameterObjectContentProposalProvider.CATEGORY, proposal.getCategory());
        assertEquals(2, proposal.getPriority());
        assertNotNull(proposal.getImage());
        DefaultUndoManager undoManager = new DefaultUndoManager();
        // Applying changes no model state: it only returns the parameter as the new selection, and
        // the undo manager stays empty.
        assertEquals(new StructuredSelection(parameter),
                proposal.apply(new ContentAssistContext(parameter, null, undoManager, SWT.NONE)));
        assertFalse(undoManager.canUndo());
    }

    @Test
    void otherTargetsGetNoProposals() {
        List<ContentProposal> proposals = new ArrayList<>();
        // A plain string target is not a parameter, so nothing is delivered.
        new ParameterObjectContentProposalProvider(2).getProposals(null, StructuredSelection.EMPTY, "text", proposals::addAll);
        assertTrue(proposals.isEmpty());
    }
}
