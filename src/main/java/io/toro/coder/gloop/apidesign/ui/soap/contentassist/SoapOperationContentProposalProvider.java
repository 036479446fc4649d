/*
 * Produces SOAP-operation proposals for the operations table from the inherited invoke-service
 * provider. It keeps only its InvokeContentProposal results and wraps each one in a
 * SoapOperationContentProposal bound to the table. Each wrapped proposal gets the category
 * "invokeGloop" and the priority given to the constructor.
 */
package io.toro.coder.gloop.apidesign.ui.soap.contentassist;

import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.invoke.InvokeContentProposal;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.invoke.InvokeGloopContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Control;

public class SoapOperationContentProposalProvider extends InvokeGloopContentProposalProvider {

    private TableViewer tableViewer;
    /**
     * This is kept here as well as passed to the superclass, so that every wrapped proposal
     * carries the same priority.
     */
    private int priority;

    public SoapOperationContentProposalProvider(TableViewer tableViewer, GloopResourceMetadataCache metadataCache,
                                                String integrateInstanceName, int priority) {
        super(metadataCache, integrateInstanceName, priority);
        this.tableViewer = tableViewer;
        this.priority = priority;
    }

    @Override
    protected List<ContentProposal> makeProposals(Control control, ISelection selection, Object target) {
        // Proposals of any other type are dropped rather than wrapped.
        return super.makeProposals(control, selection, target).stream()
            .filter(InvokeContentProposal.class::isInstance)
            .map(proposal -> new SoapOperationContentProposal(tableViewer,
                    (InvokeContentProposal<GloopServiceMetadata>)proposal, "invokeGloop", priority))
            .collect(Collectors.toList());
    }
}
