/*
 * Offers a quick-fix that lets the user pick an existing Gloop service, or create a new one, and
 * binds it to the REST operation that owns the flagged property. apply first looks up the metadata
 * cache and the owning operation. For the active resource, it then queues a file picker onto the
 * display thread. Picking a file, or finishing the new-service wizard, ends in one undoable
 * set-service operation run through the given undo manager. The dialogs run after apply has
 * returned, so apply itself changes nothing directly.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.ui.util.FileSelectionDialog;
import io.toro.coder.gloop.ui.wizard.NewGloopServiceWizard;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class EditServiceResolution extends RestApiProblemResolution {

	@Override
	public String getDescription() {
		return "Edit service";
	}

	@Override
	public String getLabel() {
		return "Edit service";
	}

	@Override
	protected boolean requiresEditor() {
		return true;
	}

	@Override
	protected String getImageName() {
		return Images.EDIT;
	}

	@Override
	public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker, UndoManager undoManager, GloopResolver gloopResolver) {
		
		// Both the cache and the owning operation are needed inside the dialog callback; if either
		// is missing, the fix does nothing.
		GloopResourceMetadataCache metadataCache = (GloopResourceMetadataCache) CoderServiceUtil.getBundleService(GloopResourceMetadataCache.class);
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		if(metadataCache == null || operation == null){
			return;
		}
		
		// The active resource supplies the project the picker browses and the selection the
		// new-service wizard starts from; with no active resource, nothing happens.
		Optional<IResource> resource = WorkbenchUtil.getActiveResource();
		
		resource.ifPresent(nsResource -> {
			
			// asyncExec queues the dialogs on the display thread and returns at once, so the undo
			// manager executes after apply has finished.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			
				FileSelectionDialog servicePicker = new FileSelectionDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), false, nsResource.getProject(), "**", "Select a service");
				// Only .gloop files are listed and the core namespace is hidden; setShowNew adds
				// the button whose press is reported as YES_ID below.
				servicePicker.setFileExtensions(new String[] { "gloop" });
				servicePicker.setShowNew(true);
				servicePicker.setExcludedNamespaces(new String[]{ "core" });
				// A file is kept only when its cached metadata passes RestApiUtil.isValidService,
				// the same check the wizard page applies to its table.
				servicePicker.setFilter((service) -> {
					return RestApiUtil.isValidService(metadataCache.getGloopServiceMetadata(service));
				});
				int result = servicePicker.open();
				// YES_ID is returned when the dialog's "new" button was pressed
				if (result == IDialogConstants.YES_ID) {

					Optional<IWorkbenchWindow> window = WorkbenchUtil.getActiveWindow();
					if (window.isPresent()) {

						IStructuredSelection selection = new StructuredSelection(nsResource);
						NewGloopServiceWizard wizard = new NewGloopServiceWizard();
						wizard.setOpen(false);
						wizard.init(window.get().getWorkbench(), selection);

						// Display.getCurrent() is non-null here because this block runs on the
						// display thread through asyncExec.
						WizardDialog wizardDialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
						if (wizardDialog.open() == Window.OK) {

							if(wizard.getGloopService() != null) {

								// Metadata is built from the wizard's new service and given the
								// wizard's namespace as its name before it is set on the
								// operation's service property.
								GloopServiceMetadata metadata = new GloopServiceMetadata(wizard.getGloopService());
								metadata.setName(wizard.getGloopServiceNamespace());
								undoManager.execute(RestApiOperationFactory.createSetService(metadata, operation.getOperationService()));

							} else {
								// A wizard that reports OK but yields no service is logged and
								// shown to the user as an error, and the operation is left
								// unchanged.
								StatusManager.getManager().handle(new Status(
										Status.ERROR, "io.toro.coder.gloop.apidesign.ui", "Failed to create service"),
										StatusManager.LOG | StatusManager.SHOW);
							}
						}
					}
				}
				else if (result == Window.OK){
					// Only the first picked element is used, and only if it is a workspace file;
					// anything else leaves the operation unchanged.
					Object service = servicePicker.getFirstResult();
					if (service instanceof IFile){
						GloopServiceMetadata serviceMetadata = metadataCache.getGloopServiceMetadata(((IFile) service));
						undoManager.execute(RestApiOperationFactory.createSetService(serviceMetadata, operation.getOperationService()));

					}
				}
			});
			
		});
		
	}

}
