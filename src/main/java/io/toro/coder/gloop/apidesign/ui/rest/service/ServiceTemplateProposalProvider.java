/*
 * Supplies the service template to content assist: one ServiceTemplateProposal when the property
 * belongs to a REST operation, and an empty list otherwise.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiTemplateProposalProvider;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ServiceTemplateProposalProvider extends RestApiTemplateProposalProvider {

    private GloopResourceMetadataCache metadataCache;
    private RestOperationViewer operationViewer;
    private int priority;

    public ServiceTemplateProposalProvider(
            RestOperationViewer operationViewer,
            GloopResourceMetadataCache metadataCache,
            int priority) {
        this.operationViewer = operationViewer;
        this.metadataCache = metadataCache;
        this.priority = priority;
    }

    @Override
    protected List<TemplateProposal> makeTemplates(
            Control control,
            ISelection selection,
            ApiPropertyObservable<?> property) {

        List<TemplateProposal> templateProposals = new ArrayList<>();
        OperationObservable operation = RestApiUtil.getRestOperation(property);
        if (operation != null) {
            // If the property is the service node itself, the proposal gets -1 instead of the
            // configured priority. For example, with priority 5, a parameter of the operation
            // yields 5 and the service node yields -1.
            int tmpPriority = priority;
            if (property instanceof OperationServiceObservable) {
                tmpPriority = -1;
            }
            // A new proposal is built on each call, so its step state starts at INIT every time.
            templateProposals.add(new ServiceTemplateProposal(operationViewer, metadataCache, "service", tmpPriority));
        }

        return templateProposals;

    }

}
