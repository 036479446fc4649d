/*
 * Content-assist template that creates an operation of one HTTP method on a path and then chains
 * into choosing a service. The constructor picks the icon for the method. apply builds the
 * operation, runs its add through the given undo manager and selects the new service. next then
 * hands over an edit-service provider and an operation-service provider, and getSelection reports
 * the created service again. getSelection returns null until apply has created an operation.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.apidesign.ui.rest.service.EditServiceContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.service.OperationServiceContentProposalProvider;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;
import io.toro.gloop.api.rest.Operation;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Two-step template. apply adds an operation for one method to the selected path, then next offers
 * service proposals for it. The instance keeps state (the current step and the created operation),
 * which apply resets at the start of each use.
 */
public class OperationTemplateProposal extends RestApiContentProposal implements TemplateProposal {

  /**
   * Starts at INIT, so the first call to next on a fresh instance advances the step.
   */
  private Step currentStep = Step.INIT;
  private PathObservable.Method method;
  /**
   * Null until apply succeeds on a path; apply clears it at the start of each use.
   */
  private OperationObservable operation;
  private GloopResourceMetadataCache metadataCache;
  private RestOperationViewer operationViewer;

  public OperationTemplateProposal(PathObservable.Method method, String info, String category,
                                   int priority, String sortKey, GloopResourceMetadataCache metadataCache,
                                   RestOperationViewer operationViewer) {

    // The method's string form becomes the proposal name and its property() becomes the property
    // argument.
    super(method.toString(), null, info, method.property(), category, priority, sortKey);

    String iconName = null;

    // A constant with no case here leaves iconName null when it reaches getImage.
    switch (method) {
      case GET:
        iconName = Images.REST_METHOD_GET;
        break;
      case POST:
        iconName = Images.REST_METHOD_POST;
        break;
      case PUT:
        iconName = Images.REST_METHOD_PUT;
        break;
      case PATCH:
        iconName = Images.REST_METHOD_PATCH;
        break;
      case DELETE:
        iconName = Images.REST_METHOD_DELETE;
        break;
      case HEAD:
        iconName = Images.REST_METHOD_HEAD;
        break;
      case OPTIONS:
        iconName = Images.REST_METHOD_OPTIONS;
        break;
      case TRACE:
        iconName = Images.REST_METHOD_TRACE;
        break;
      default:
        break;
    }

    // image is a field inherited from RestApiContentProposal.
    image = CoderUIPlugin.getImage(iconName);
    this.method = method;
    this.metadataCache = metadataCache;
    this.operationViewer = operationViewer;
  }

  @Override
  public ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
    // Reset because one instance can be applied more than once, as in
    // OperationContentProposalProvider, which reuses its proposals.
    currentStep = Step.INIT;
    operation = null;

    PathObservable path = RestApiUtil.getRestPath(property);

    // Without a path nothing is added, operation stays null and the method returns null. Methods
    // the path already has are not checked here; the providers filter them out before offering
    // this proposal.
    if (path != null) {
      operation = RestApiObservableFactory.makeOperation(path, new Operation(), method);
      undoManager.execute(RestApiOperationFactory.createAddOperation(operation, path));
      // The new service node becomes the selection that the next step works on.
      return new StructuredSelection(operation.getOperationService());
    }

    return null;
  }

  @Override
  public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext,
                                           Set<ContentProposalProvider> proposalProviders,
                                           ContentProposal proposal) {

    // Only the first call after apply advances and returns providers. Later calls return an empty
    // set, which ends the template, until apply resets the step.
    if (currentStep == Step.INIT) {
      currentStep = Step.SELECT_SERVICE;

      // The edit provider gets priority -2, and the service provider gets this proposal's priority
      // and the viewer's project name.
      return ImmutableSet.of(
          new EditServiceContentProposalProvider(operationViewer, -2),
          new OperationServiceContentProposalProvider(metadataCache, operationViewer.getProject().getName(), this.priority));
    }

    return Collections.emptySet();
  }

  @Override
  public ISelection getSelection(ContentAssistContext contentAssistContext) {
    // After an apply that found no path, this is null.
    if (operation != null) {
      return new StructuredSelection(operation.getOperationService());
    }

    return null;
  }

  @Override
  public String getMessage() {
    return "Select service";
  }

  /**
   * Tracks progress through the template: INIT before next has run since apply, and SELECT_SERVICE
   * after.
   */
  private enum Step {
    INIT, SELECT_SERVICE
  }

}
