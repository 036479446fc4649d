/*
 * Content-assist template that walks the user through filling in an operation's request body. It
 * works in two steps: the first call to next moves from INIT to SELECT_OBJECT and offers the
 * service-editing and parameter-object providers, and any later call offers nothing. Applying the
 * template finds the operation behind the selected property and returns a selection on its body
 * parameter. The step is kept per instance and never reset, so each template instance drives one
 * pass only.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.apidesign.ui.rest.service.EditServiceContentProposalProvider;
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

public class BodyParameterTemplateProposal extends RestApiContentProposal implements TemplateProposal {

    private static final String INFO = "Describes a single request body.";

    /**
     * Moves forward only, from INIT to SELECT_OBJECT; getMessage and next both read it.
     */
    private Step currentStep = Step.INIT;

    private OperationObservable operation;

    private RestOperationViewer operationViewer;

    public BodyParameterTemplateProposal(RestOperationViewer operationViewer, String category, int priority) {
        super("Body Parameter", CoderUIPlugin.getImage(Images.REST_BODY_PARAMETER), INFO, "body parameter", category,
            priority, "body parameter");
        this.operationViewer = operationViewer;
    }

    @Override
    public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext,
        Set<ContentProposalProvider> proposalProviders, ContentProposal proposal) {
        switch (currentStep) {
        case INIT:
            currentStep = Step.SELECT_OBJECT;
            // The two providers get priorities -2 and -1, which rank the service editor just ahead
            // of the parameter object choices.
            return ImmutableSet.of(
                new EditServiceContentProposalProvider(operationViewer, -2),
                new ParameterObjectContentProposalProvider(-1));
        default:
            return Collections.<ContentProposalProvider>emptySet();
        }
    }

    @Override
    public ISelection getSelection(ContentAssistContext contentAssistContext) {
        // Gives no selection of its own; apply's return value is what moves the selection.
        return null;
    }

    @Override
    public String getMessage() {
        if (currentStep == Step.SELECT_OBJECT) {
            return "Choose a property type";
        }
        return "";
    }

    @Override
    public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager,
        ApiPropertyObservable<?> property) {
        // Stored so the operation stays known after apply; a property with no operation behind it
        // leaves the selection unchanged by returning null.
        operation = RestApiUtil.getRestOperation(property);
        if (operation != null) {
            return new StructuredSelection(operation.getBodyParameterObservable());
        }
        return null;
    }

    private enum Step {
        INIT, SELECT_OBJECT
    }

}
