/*
 * Offers the body-parameter template for properties that belong to an operation able to take a
 * request body. It gives no template when the property is already a body parameter or has no
 * operation behind it, and at most one template otherwise.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiTemplateProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class BodyParameterTemplateProposalProvider extends RestApiTemplateProposalProvider {

    public static final String CATEGORY = "bodyParameter";

    /**
     * Always set by the constructor; it is passed to each template to rank it among proposals.
     */
    private int priority = 1;

    private RestOperationViewer operationViewer;

    public BodyParameterTemplateProposalProvider(RestOperationViewer operationViewer, int priority) {
        this.operationViewer = operationViewer;
        this.priority = priority;
    }

    @Override
    protected List<TemplateProposal> makeTemplates(Control control, ISelection selection,
        ApiPropertyObservable<?> property) {
        List<TemplateProposal> templateProposals = new ArrayList<>();

        OperationObservable operation = RestApiUtil.getRestOperation(property);

        // Editing an existing body parameter should not offer to create one again.
        if (property instanceof OperationBodyParameterObservable) {
            return templateProposals;
        }

        // RestApiUtil.canBodyParameter decides whether the operation may carry a body.
        if (operation != null && RestApiUtil.canBodyParameter(operation)) {
            templateProposals.add(new BodyParameterTemplateProposal(operationViewer, CATEGORY, priority));
        }

        return templateProposals;
    }
}
