/*
 * Adds SOAP operations to the API open in the active editor as one undoable step. execute takes
 * the SOAP model, undo manager, file and resolver from the editor's adapters. It then asks
 * chooseSoapOperation for the operations to add and inserts them right after the selected
 * operation, or at the end of the list. chooseSoapOperation either resolves the services the user
 * picks in a file dialog or builds one operation from a service made in the new-service wizard. It
 * returns an empty list when nothing comes of either path.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.ui.util.FileSelectionDialog;
import io.toro.coder.gloop.ui.wizard.NewGloopServiceWizard;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.statushandlers.StatusManager;

public class AddSoapOperationHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
    SoapApiObservable soapApi = editorPart.getAdapter(SoapApiObservable.class);
    UndoManager undoManager = editorPart.getAdapter(UndoManager.class);
    IFile file = editorPart.getAdapter(IFile.class);
    GloopResolver gloopResolver = editorPart.getAdapter(GloopResolver.class);
    // The dialogs run before the insert position is worked out; an empty result still reaches
    // undoManager.execute as a batch with no steps.
    List<SoapOperation> newOperations = chooseSoapOperation(gloopResolver, file.getProject(), soapApi, HandlerUtil.getActiveShell(event));

    // get an index
    int index = soapApi.getOperations().size();
    // get the selection
    IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
    if (selection.getFirstElement() instanceof SoapOperation) {
      SoapOperation operation = (SoapOperation) selection.getFirstElement();
      // With operations [a, b, c] and b selected, indexOf gives 1, so new operations start at 2;
      // an operation not in the list gives -1 + 1, inserting at the front.
      index = soapApi.getOperations().indexOf(operation) + 1;
    }
    // create an operation
    undoManager.execute(SoapApiOperationFactory.createAddSoapOperations(index, newOperations, soapApi.getOperations()));

    return null;
  }

  /**
   * Returns the operations for the services picked or created; the result is never null, only
   * possibly empty, and the model is read but not changed here.
   */
  public static List<SoapOperation> chooseSoapOperation(GloopResolver gloopResolver, IContainer container, SoapApiObservable soapApi, Shell shell) {
    IObservableList<SoapOperation> soapOperations = soapApi.getOperations();
    FileSelectionDialog fileDlg =
        new FileSelectionDialog(shell, true, container, new String[] {"gloop"});
    fileDlg.setTitle("Select a service");
    fileDlg.setShowNew(true);
    // The names of the API's current operations are passed as excluded namespaces, e.g. operations
    // named a.b and c.d pass both strings.
    fileDlg.setExcludedNamespaces(soapOperations.stream().map(SoapOperation::getName).toArray(String[]::new));
    int result = fileDlg.open();
    // YES_ID is returned when the "new" button was pressed
    if (result == IDialogConstants.YES_ID) {
      Optional<IWorkbenchWindow> window = WorkbenchUtil.getActiveWindow();
      if (window.isPresent()) {
        IStructuredSelection selection = new StructuredSelection(container);
        NewGloopServiceWizard wizard = new NewGloopServiceWizard();
        wizard.setOpen(false);
        wizard.init(window.get().getWorkbench(), selection);
        // The wizard dialog is parented to the current display's active shell, not the shell
        // passed in.
        WizardDialog wizardDialog = new WizardDialog(
            Display.getCurrent().getActiveShell(), wizard);
        if (wizardDialog.open() == Dialog.OK) {
          // A finished wizard with no service is reported and logged, then control falls through
          // to the empty list.
          if (wizard.getGloopService() != null) {
            // The operation is named by the wizard's namespace and invokes the newly created
            // service through its metadata.
            GloopServiceMetadata metadata = new GloopServiceMetadata(wizard.getGloopService());
            return Collections.singletonList(
                new SoapOperation(wizard.getGloopServiceNamespace(), GloopUtil.convertToInvokeStep(metadata)));
          } else {
            StatusManager.getManager().handle(new Status(IStatus.ERROR, "io.toro.coder.gloop.apidesign.ui", "Failed to create service"),
                StatusManager.LOG | StatusManager.SHOW);
          }
        }
      }
    } else if (result == IDialogConstants.OK_ID) {
      // Each picked file's path becomes a namespace that the resolver loads; a file that fails to
      // resolve is reported and dropped, so picking three files with one bad one yields two
      // operations.
      return fileDlg.getFiles().stream()
          .map(file -> {
            try {
              String namespace = CoderResourceUtil.getNamespace(file.getFullPath());
              AbstractGloopService service = gloopResolver.resolveService(namespace);
              return new SoapOperation(namespace, GloopUtil.convertToInvokeStep(service));
            } catch (GloopException e) {
              StatusManager.getManager().handle(ExceptionUtil.toStatus(String.format("Failed to parse service '%s'", file.getFullPath().toString()), e),
                  StatusManager.LOG | StatusManager.SHOW);
            }
            return null;
          })
          .filter(Objects::nonNull)
          .collect(Collectors.toList());
    }
    // Reached on cancel, with no workbench window, when the wizard is cancelled, or when it
    // produces no service.
    return Collections.emptyList();
  }
}
