/*
 * A content proposal that builds a model reference from markup and attaches it to an existing
 * operation parameter as an undoable change. It acts only on operation parameters. It wraps the
 * model with the held resolver, runs the add operation with the held ServiceModifier, and then
 * queues editing of the parameter on the display thread.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.ui.rest.EditRestApiPropertyHandler;
import io.toro.coder.gloop.apidesign.ui.rest.ModelReferenceFromMarkupContentProposal;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ParameterModelReferenceFromMarkupContentProposal extends ModelReferenceFromMarkupContentProposal {
   private ServiceModifier serviceModifier;
   private GloopResolver resolver;

   public ParameterModelReferenceFromMarkupContentProposal(ServiceModifier serviceModifier, GloopResolver resolver, String category, int priority) {
      super(category, priority);
      this.serviceModifier = serviceModifier;
      this.resolver = resolver;
   }

   @Override
   protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
      if (property instanceof OperationParameterObservable) {
         OperationParameterObservable parameter = (OperationParameterObservable) property;
         // The model comes from the superclass, and when it is null nothing is added but the
         // parameter is still selected.
         GloopModel model = makeModel();
         if (model != null) {
            // Unlike the markup-model proposal, no name is set on the model before it is wrapped.
            GloopObjectObservable<?> newModel = GloopObservableFactory.make(resolver, true, null, (GloopObject)model);
            undoManager.execute(RestApiOperationFactory.createAddSetParameterPropertyOperation(newModel, -1, parameter, serviceModifier));
            // The asyncExec call defers editing until the current event has finished, so apply
            // returns first.
            contentAssistContext.getControl().getDisplay().asyncExec(()-> EditRestApiPropertyHandler.editRestApiProperty(new StructuredSelection(parameter)));
         }
         // The parameter is returned whether or not a model was made; other property kinds get
         // null.
         return new StructuredSelection(parameter);
      }
      return null;
   }
}
