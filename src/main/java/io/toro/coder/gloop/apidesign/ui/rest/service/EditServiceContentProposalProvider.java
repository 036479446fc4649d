/*
 * Supplies content-assist proposals for creating Gloop items, chosen by the kind of REST API
 * property selected. An operation service gets a new-service proposal, and an operation parameter
 * gets a new-property template. A response field named body, responseCodeField or headers gets a
 * matching response proposal. Every proposal carries this provider's category and priority, and
 * the listener receives the collected list even when it is empty.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.ParameterNewGloopPropertyTemplateProposal;
import io.toro.coder.gloop.apidesign.ui.rest.response.ResponseBodyNewGloopPropertyTemplateProposal;
import io.toro.coder.gloop.apidesign.ui.rest.response.ResponseCodeNewGloopPropertyContentProposal;
import io.toro.coder.gloop.apidesign.ui.rest.response.ResponseHeaderNewGloopPropertyContentProposal;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class EditServiceContentProposalProvider extends RestApiContentProposalProvider {
    /**
     * Category tag attached to every proposal this provider creates.
     */
    public static final String CATEGORY = "editService";
    private RestOperationViewer operationViewer;
    /**
     * Ordering weight passed unchanged to each proposal.
     */
    private int priority;

    public EditServiceContentProposalProvider(RestOperationViewer operationViewer, int priority) {
        this.operationViewer = operationViewer;
        this.priority = priority;
    }

    @Override
    protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
                                ContentProposalListener proposalListener) {
        List<ContentProposal> contentProposals = new ArrayList<>();
        // The checks are separate ifs rather than else-ifs, so a property matching several types
        // collects every applicable proposal.
        if (property instanceof OperationServiceObservable) {
            contentProposals.add(new OperationNewServiceContentProposal(CATEGORY, priority));
        }
        if (property instanceof OperationParameterObservable) {
            contentProposals.add(new ParameterNewGloopPropertyTemplateProposal(operationViewer, CATEGORY, priority));
        }
        if (property instanceof ApiFieldPropertyObservable) {
            ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) property;
            // Field names other than the three listed add nothing.
            switch (fieldProperty.getProperty()) {
                case "body":
                    contentProposals.add(new ResponseBodyNewGloopPropertyTemplateProposal(operationViewer, CATEGORY, priority));
                break;
                case "responseCodeField":
                    contentProposals.add(new ResponseCodeNewGloopPropertyContentProposal(operationViewer, CATEGORY, priority));
                break;
                case "headers":
                    contentProposals.add(new ResponseHeaderNewGloopPropertyContentProposal(operationViewer, CATEGORY, priority));
                break;
            }
        }
        // The listener is called once per request, with an empty list when no case matched.
        proposalListener.accept(contentProposals);
    }
}
