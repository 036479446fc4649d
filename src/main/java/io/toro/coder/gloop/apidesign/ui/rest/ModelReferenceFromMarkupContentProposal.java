/*
 * Offers a "Model reference from markup" proposal whose makeModel runs the new-model wizard and
 * returns a new model that refers to the wizard's result rather than being it. Unlike the plain
 * model proposal, XML schema is also excluded as a source and the wizard is not told to skip
 * creating a file; the model path it reports is used both to name and to locate the reference.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.ui.wizard.NewGloopModelWizard;
import io.toro.coder.gloop.ui.wizard.NewGloopModelWizardSourcePage;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.object.property.GloopModel;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public abstract class ModelReferenceFromMarkupContentProposal extends RestApiContentProposal {

  public ModelReferenceFromMarkupContentProposal(String category, int priority) {
    super("Model reference from markup", CoderUIPlugin.getImage(Images.MODEL_TYPE),
        "Creates a model reference from markup, JSON, XML or YAML or JSON schema",
        "model reference from markup mrfm", category, priority, "model reference from markup");
  }

  protected GloopModel makeModel() {
    NewGloopModelWizard wizard = new NewGloopModelWizard();
    IStructuredSelection selection =
        WorkbenchUtil.getActiveResource().map(resource -> new StructuredSelection(resource))
            .orElse(StructuredSelection.EMPTY);
    wizard.init(PlatformUI.getWorkbench(), selection);
    wizard.excludeSources(new NewGloopModelWizardSourcePage.Source[] {
        NewGloopModelWizardSourcePage.Source.NONE,
        NewGloopModelWizardSourcePage.Source.XML_SCHEMA});
    wizard.setLimitToSelectedIntegrateInstance(true);
    wizard.setOpenOnCreation(false);
    WizardDialog dlg = new WizardDialog(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
    if (dlg.open() == Window.OK) {
      GloopModel referenceModel = wizard.getModel().orElse(null);
      // The name is the last path segment without its extension, first letter lowered: a path
      // ending in OrderItem.model gives orderItem.
      GloopModel model = new GloopModel(
          StringUtils.uncapitalize(wizard.getModelPath().removeFileExtension().lastSegment()));
      // The reference is the namespace derived from that same path.
      model.setReference(CoderResourceUtil.getNamespace(wizard.getModelPath()));
      // The wizard's model is attached only when it has one; null is returned on cancel.
      if (referenceModel != null) {
        model.setReferenceModel(referenceModel);
      }
      return model;
    }
    return null;
  }
}
