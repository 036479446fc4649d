/*
 * Content-assist template proposal for an operation's service entry that works in two steps.
 * Applying it selects the operation's service node. The first call to next advances the internal
 * step and returns two follow-up providers: one for editing the current service and one built from
 * the metadata cache and the viewer's project name. Later calls to next return an empty set, so
 * each instance drives its template only once.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ServiceTemplateProposal extends RestApiContentProposal implements TemplateProposal {

    private enum Step {
        INIT,
        SELECT_SERVICE
    }// of Step

    /**
     * Per-instance state that only moves forward, from INIT to SELECT_SERVICE.
     */
    private Step currentStep = Step.INIT;
    private GloopResourceMetadataCache metadataCache;
    private RestOperationViewer operationViewer;

    public ServiceTemplateProposal(
            RestOperationViewer operationViewer,
            GloopResourceMetadataCache metadataCache,
            String category,
            int priority) {
        super(
                "Service",
                CoderUIPlugin.getImage(Images.REST_OPERATION_SERVICE),
                "This is the Gloop Service that is to be called when a "
                + "request is made to the URL represented by the Operation.",
                "service",
                category,
                priority,
                "service");
        this.operationViewer = operationViewer;
        this.metadataCache = metadataCache;
    }// of ServiceTemplateProposal(...)

    @Override
    protected ISelection apply(
            ContentAssistContext contentAssistContext,
            UndoManager undoManager,
            ApiPropertyObservable<?> property) {

        OperationObservable operation = RestApiUtil.getRestOperation(property);
        if (operation != null) {
            // Returns a selection holding the operation's service node; a property with no REST
            // operation gets null.
            return new StructuredSelection(operation.getOperationService());
        }

        return null;
    }// of apply(...)

    @Override
    public Set<ContentProposalProvider> next(
            ContentAssistContext contentAssistContext,
            Set<ContentProposalProvider> proposalProviders,
            ContentProposal proposal) {

        if (currentStep == Step.INIT) {

            currentStep = Step.SELECT_SERVICE;
            // The edit provider gets priority -2 and the service-list provider gets -1, so the two
            // follow-ups carry different fixed priorities.
            return ImmutableSet.of(
                    new EditServiceContentProposalProvider(operationViewer, -2),
                    new OperationServiceContentProposalProvider(
                            metadataCache,
                            operationViewer.getProject().getName(),
                            -1));
        }

        return Collections.emptySet();
    }// of next(...)

    @Override
    public ISelection getSelection(ContentAssistContext contentAssistContext) {
        // This step produces no selection of its own; apply supplies the one used.
        return null;
    }// of getSelection

    @Override
    public String getMessage() {
        return "Choose service";
    }// of getMessage()

}
