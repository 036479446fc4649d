/*
 * SoapOperationContentProposalProvider turns the services that GloopResourceMetadataCache lists
 * for an instance into proposals. Applying a proposal inserts a SoapOperation right after the
 * context's target in the table's input list, exactly once. The proposal, the label provider and
 * the added operation all show the same service signature, built from the service's input.
 */
package io.toro.coder.gloop.apidesign.ui.soap.contentassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.ui.soap.SoapOperationsLabelProvider;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.service.GloopService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SoapOperationContentProposalProviderTest {

    /** The services of instance "dev": acme.Greet(String name). */
    private static final GloopResourceMetadataCache CACHE = new GloopResourceMetadataCache() {
        @Override
        public List<GloopServiceMetadata> getGloopServiceMetadata(String instanceName) {
            // Only instance "dev" has services. Any other instance gets an empty list, which the
            // last test relies on.
            if (!"dev".equals(instanceName)) {
                return List.of();
            }
            GloopService service = new GloopService("Greet");
            GloopModel input = new GloopModel("input");
            input.getGloopProperties().add(new GloopString("name"));
            service.setInput(input);
            // The metadata is named "acme.Greet" while the service is "Greet". The proposal's key
            // and label use the metadata name.
            GloopServiceMetadata metadata = new GloopServiceMetadata(service);
            metadata.setName("acme.Greet");
            return List.of(metadata);
        }
    };

    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void aServiceProposalAddsAnOperationAfterTheTargetOnce() {
        TableViewer table = new TableViewer(shell);
        table.setContentProvider(ArrayContentProvider.getInstance());
        // The existing entry carries an invoke step built from a service, while "acme.Last" has
        // none.
        SoapOperation existing = new SoapOperation("acme.Other", GloopUtil.convertToInvokeStep(new GloopService("acme.Other")));
        List<SoapOperation> operations = new ArrayList<>(List.of(existing, new SoapOperation("acme.Last", null)));
        table.setInput(operations);
        List<ContentProposal> proposals = new ArrayList<>();

        // Proposals arrive through the callback. The priority 3 given here is expected back on the
        // proposal.
        new SoapOperationContentProposalProvider(table, CACHE, "dev", 3).getProposals(null, null, null, proposals::addAll);

        assertEquals(1, proposals.size());
        ContentProposal proposal = proposals.get(0);
        assertEquals("acme.Greet(String name)", proposal.getLabel().getString());
        assertEquals("acme.Greet", proposal.getKey());
        assertEquals("invokeGloop", proposal.getCategory());
        assertEquals(3, proposal.getPriority());
        assertTrue(proposal.getInformation().contains("acme.Greet(String name)"));

        // The context's target is the existing "acme.Other", so the new operation must land
        // between it and "acme.Last". apply returns a selection holding the added operation.
        ContentAssistContext context = new ContentAssistContext(existing, table.getControl(), new DefaultUndoManager(), SWT.NONE);
        SoapOperation added = (SoapOperation) ((IStructuredSelection) proposal.apply(context)).getFirstElement();
        assertEquals("acme.Greet", added.getName());
        assertEquals(List.of("acme.Other", "acme.Greet", "acme.Last"), operations.stream().map(SoapOperation::getName).toList());
        // The added operation renders with the same signature as the proposal label.
        assertEquals("acme.Greet(String name)", new SoapOperationsLabelProvider().getStyledText(added).getString());

        // Applying the proposal again returns null and adds nothing, so a service already in the
        // list is not added twice.
        assertNull(proposal.apply(context));
        assertEquals(3, operations.size());
    }

    @Test
    void anInstanceWithoutServicesGetsNoProposals() {
        List<ContentProposal> proposals = new ArrayList<>();
        // Instance "other" has no services, so no proposals come back.
        new SoapOperationContentProposalProvider(new TableViewer(shell), CACHE, "other", 0).getProposals(null, null, null, proposals::addAll);
        assertTrue(proposals.isEmpty());
    }
}
