/*
 * A content-assist template that adds a new parameter to an operation over several assist steps.
 * First, apply finds the operation from the chosen property and selects its parameter list. Each
 * call to next then moves a small state machine forward: from INIT it offers parameter types. Once
 * a type proposal is picked, it creates a parameter of that type and adds it through the undo
 * manager. It then offers service editing and parameter object proposals. The getSelection and
 * getMessage methods report the selection and the prompt for the current step. The step is never
 * reset, so an instance serves one run, and apply must run before next.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.apidesign.ui.rest.service.EditServiceContentProposalProvider;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.template.TemplateProposal;
import io.toro.gloop.api.rest.OperationParameter;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.statushandlers.StatusManager;

public class ParameterGloopPropertyTemplateProposal extends RestApiContentProposal implements TemplateProposal{
   private static final String INFO = "An object to hold parameters that can be used across operations. \nThis property does not define global parameters for all operations.";
   /**
    * The step only moves from INIT to SELECT_PARAMETER_TYPE to SELECT_GLOOP_PROPERTY.
    */
   private Step currentStep = Step.INIT;
   private OperationObservable operation;
   private OperationParameterObservable parameter;
   /**
    * This holds the last proposal passed to next, which getSelection uses to choose what to
    * select.
    */
   private ContentProposal currentProposal;
   private RestOperationViewer operationViewer;

   public ParameterGloopPropertyTemplateProposal(RestOperationViewer operationViewer, String category, int priority) {
      super("Parameter", CoderUIPlugin.getImage(Images.REST_PARAMETERS), INFO, "parameters", category, priority, "parameters" );
      this.operationViewer = operationViewer;
   }

   @Override
   protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
      // The operation stored here is what next later reads to decide whether the template can go
      // on.
      operation = RestApiUtil.getRestOperation(property);
      if (operation != null) {
         if (operation.getService() != null) {
            return new StructuredSelection(operation.getParameterList());
         } else {
            // Clearing the operation when it has no service makes next stay at INIT and return an
            // empty set.
            operation = null;
            StatusManager.getManager().handle(new Status(IStatus.ERROR, "io.toro.coder.gloop.apidesign.ui", "Missing operation service"), StatusManager.LOG | StatusManager.SHOW);
         }
      }
      return null;
   }

   @Override
   public Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext, Set<ContentProposalProvider> proposalProviders, ContentProposal proposal) {
      currentProposal = proposal;
      switch (currentStep) {
         case INIT :
            // With no operation the step stays at INIT and the template ends with an empty set.
            if (operation != null) {
               currentStep = Step.SELECT_PARAMETER_TYPE;
               return Collections.singleton(new ParameterTypeContentProposalProvider(0));
            }
            break;
         case SELECT_PARAMETER_TYPE :
            // Any other kind of proposal leaves the step unchanged and ends the chain with an
            // empty set.
            if (proposal instanceof ParameterTypeContentProposal) {
               currentStep = Step.SELECT_GLOOP_PROPERTY;
               // The parameter wraps a fresh OperationParameter, and its type is set before the
               // add operation runs.
               parameter = RestApiObservableFactory.makeOperationParameter(operation, new OperationParameter());
               parameter.setType(((ParameterTypeContentProposal) proposal).getType());
               contentAssistContext.getUndoManager().execute(RestApiOperationFactory.createAddOperationParameter(parameter, operation.getParameterList()));
               return ImmutableSet.of(new EditServiceContentProposalProvider(operationViewer, -2), new ParameterObjectContentProposalProvider(0));
            }
            break;
      }
      // The SELECT_GLOOP_PROPERTY step, and any failed transition, fall through to here and offer
      // nothing more.
      return Collections.emptySet();
   }

   @Override
   public ISelection getSelection(ContentAssistContext contentAssistContext) {
      // A parameter exists only from SELECT_GLOOP_PROPERTY on, so earlier steps select nothing.
      if (currentStep == Step.SELECT_GLOOP_PROPERTY) {
         // After a parameter object proposal the description property gets the selection; after
         // any other proposal the parameter itself does.
         if (currentProposal instanceof ParameterObjectContentProposal) {
            return new StructuredSelection(parameter.getDescriptionProperty());
         } else {
            return new StructuredSelection(parameter);
         }
      }
      return null;
   }

   @Override
   public String getMessage() {
      switch (currentStep) {
         case SELECT_GLOOP_PROPERTY : return "Choose a property"; 
         case SELECT_PARAMETER_TYPE : return "Choose a parameter type"; 
      }
      // INIT has no prompt, so getMessage returns null for it.
      return null;
   }

   /**
    * The declaration order differs from the order of the steps; each transition is set explicitly
    * in next.
    */
   private enum Step {
      INIT,
      SELECT_GLOOP_PROPERTY,
      SELECT_PARAMETER_TYPE,
   }
}
