/*
 * Supplies the two markup-based model proposals for a parameter: a new model and a model
 * reference. Both proposals share this provider's ServiceModifier, resolver, category and
 * priority.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.gloop.resolver.GloopResolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ParameterModelTemplateProposalProvider extends RestApiContentProposalProvider {
   /**
    * Both proposals are tagged with this category.
    */
   public static final String CATEGORY = "parameterModelTemplate";
   private int priority;
   private ServiceModifier serviceModifier;
   private GloopResolver resolver;

   public ParameterModelTemplateProposalProvider(ServiceModifier serviceModifier, GloopResolver resolver, int priority) {
      this.serviceModifier = serviceModifier;
      this.resolver = resolver;
      this.priority = priority;
   }

   @Override
   protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property, ContentProposalListener proposalListener) {
      // A fresh list and fresh proposals are built on each call. The control, the selection and
      // the property are not used here.
      List<ContentProposal> proposals = new ArrayList<ContentProposal>();
      proposals.add(new ParameterModelFromMarkupContentProposal(serviceModifier,resolver, CATEGORY, priority));
      proposals.add(new ParameterModelReferenceFromMarkupContentProposal(serviceModifier, resolver, CATEGORY, priority));

      // Both proposals reach the listener in a single call.
      proposalListener.accept(proposals);
   }
}
