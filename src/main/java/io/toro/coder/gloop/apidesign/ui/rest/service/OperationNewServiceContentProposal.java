/*
 * Content-assist proposal labelled "New Service" that opens the new-service wizard and binds the
 * created service to the operation owning the edited property. It returns the operation's service
 * property as the selection whenever the wizard was shown, even if it was cancelled, and null when
 * it could not be shown.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.ui.wizard.NewGloopServiceWizard;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.Optional;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.statushandlers.StatusManager;

public class OperationNewServiceContentProposal extends RestApiContentProposal {

	
	public OperationNewServiceContentProposal(String category, int priority) {
		super("New Service", CoderUIPlugin.getImage(Images.ADD), "Creates a new service for the operation", "new service", category, priority, "new service");
	}

	@Override
	protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {

			// The owning operation and an active window are both needed; without either, the
			// proposal does nothing and returns null.
			OperationObservable operation = RestApiUtil.getRestOperation(property);
			Optional<IWorkbenchWindow> window = WorkbenchUtil.getActiveWindow();
			if (operation != null && window.isPresent()) {

				// The wizard starts from the operation's service property, and this same selection
				// object is returned below.
				IStructuredSelection selection = new StructuredSelection(operation.getOperationService());
				NewGloopServiceWizard wizard = new NewGloopServiceWizard();
				wizard.setOpen(false);
				wizard.init(window.get().getWorkbench(), selection);

				// The dialog's parent comes from Display.getCurrent(), so apply is expected to run
				// on the display thread.
				WizardDialog wizardDialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
				if (wizardDialog.open() == Window.OK) {

					if(wizard.getGloopService() != null) {

						// Metadata is built from the new service and given the wizard's namespace
						// as its name, then set on the operation's service as one undoable step.
						GloopServiceMetadata service = new GloopServiceMetadata(wizard.getGloopService());
						service.setName(wizard.getGloopServiceNamespace());
						undoManager.execute(RestApiOperationFactory.createSetService(service, operation.getOperationService()));

					} else {
						// A wizard that reports OK but yields no service is logged and shown as an
						// error; the operation stays unchanged.
						StatusManager.getManager().handle(new Status(
								Status.ERROR, "io.toro.coder.gloop.apidesign.ui", "Failed to create service"),
								StatusManager.LOG | StatusManager.SHOW);
					}
				}

				
				return selection;
			}
			return null;
	}

}
