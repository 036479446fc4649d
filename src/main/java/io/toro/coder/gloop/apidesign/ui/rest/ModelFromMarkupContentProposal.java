/*
 * Offers a "Model from markup" content-assist proposal whose makeModel runs the new-model wizard
 * in a dialog and hands back the built model as an object. The wizard starts from the active
 * resource, or an empty selection, and is fully configured before the dialog opens.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.ui.wizard.NewGloopModelWizard;
import io.toro.coder.gloop.ui.wizard.NewGloopModelWizardSourcePage;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.object.property.GloopModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public abstract class ModelFromMarkupContentProposal extends RestApiContentProposal {

  public ModelFromMarkupContentProposal(String category, int priority) {
    super("Model from markup", CoderUIPlugin.getImage(Images.MODEL_TYPE),
        "Creates a model from markup, JSON, XML or YAML", "model from markup mfm", category,
        priority, "model from markup");
  }


  protected GloopModel makeModel() {
    NewGloopModelWizard wizard = new NewGloopModelWizard();
    IStructuredSelection selection =
        WorkbenchUtil.getActiveResource().map(resource -> new StructuredSelection(resource))
            .orElse(StructuredSelection.EMPTY);
    wizard.init(PlatformUI.getWorkbench(), selection);
    // Excluding NONE means the user is not offered that choice and must pick a real source.
    wizard.excludeSources(
        new NewGloopModelWizardSourcePage.Source[] {NewGloopModelWizardSourcePage.Source.NONE});
    wizard.setLimitToSelectedIntegrateInstance(true);
    wizard.setOpenOnCreation(false);
    // The wizard is told neither to open nor to create a file; the model is read back through
    // getModel.
    wizard.setCreateFile(false);

    WizardDialog dlg = new WizardDialog(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
    if (dlg.open() == Window.OK) {
      // OK with no model from the wizard still yields a plain model named "model"; cancelling
      // returns null, which callers must handle.
      return wizard.getModel().orElse(new GloopModel("model"));
    }
    return null;
  }
}
