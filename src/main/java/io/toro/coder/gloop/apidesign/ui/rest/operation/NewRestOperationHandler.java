/*
 * Handles the command that adds a REST operation to the path behind the current selection. execute
 * needs a non-empty selection, the command's type parameter and an active operation viewer, and
 * quietly does nothing unless all three are present. The "wizard" type opens a dialog through
 * createOperation; any other type is read as an HTTP method and added directly. Both routes build
 * an OperationObservable, wrap it in an undoable add operation, run it through an undo manager,
 * and then select and reveal the new operation's service in the viewer's tree.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.ApiHandlerUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.api.rest.Operation;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewRestOperationHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
    // The allowed values of this parameter are the lower-case strings listed in
    // NewRestOperationTypeValues.
    String type = event.getParameter("io.toro.coder.gloop.apidesign.ui.commands.NewRestOperation.type");
    Optional<RestOperationViewer> operationViewer = ApiHandlerUtil.getActiveRestOperationViewer(event);

    // A missing selection, type or viewer ends the command with null rather than an exception.
    if (selection == null || selection.isEmpty() || type == null || !operationViewer.isPresent()) {
      return null;
    }

    Object firstElement = selection.getFirstElement();

    // Only the first selected element counts, and a selection that is not an API property is
    // ignored.
    if (firstElement instanceof ApiPropertyObservable<?>) {
      PathObservable path = RestApiUtil.getRestPath(firstElement);

      if (path == null) {
        // The property must sit under a REST path; a property with no path is reported as a
        // command failure.
        throw new ExecutionException("Invalid Selected Property: " + firstElement);
      }

      if (NewRestOperationTypeValues.WIZARD.equals(type)) {
        createOperation(path);
      } else {
        // The type is uppercased to match the enum constant, so "get" becomes GET. Any value that
        // names no constant makes valueOf throw IllegalArgumentException.
        Method method = PathObservable.Method.valueOf(type.toUpperCase());

        // A method the path already has is skipped silently, so this route never adds a second GET
        // to a path that already has one.
        if (!RestApiUtil.hasOperationMethod(path, method)) {
          OperationObservable operation = RestApiObservableFactory.makeOperation(path, new Operation(), method);
          IUndoableOperation undoOperation = RestApiOperationFactory.createAddOperation(operation, path);

          // A null undo operation means nothing is executed and the selection does not change.
          if (undoOperation != null) {
            GloopHandlerUtil.getActiveUndoManager(event).ifPresent(undoManager -> {
              undoManager.execute(undoOperation);
              // The new operation's service node becomes the tree selection and is scrolled into
              // view, so the user lands on the operation they just added.
              ApiHandlerUtil.getActiveRestOperationViewer(event).ifPresent((viewer) -> {
                viewer.getTreeViewer().setSelection(new StructuredSelection(operation.getOperationService()));
                viewer.getTreeViewer().reveal(operation.getOperationService());
              });
            });
          }

        }
      }
    }

    return null;
  }

  /**
   * Does nothing when no editor is active. The methods already on the path and the project name
   * are passed to the wizard.
   */
  public static void createOperation(PathObservable path) {
    WorkbenchUtil.getActiveEditor().ifPresent(editor -> {
      // Both adapters are used without a null check, so the active editor must adapt to IProject
      // and to RestOperationViewer.
      IProject project = editor.getAdapter(IProject.class);
      RestOperationViewer operationViewer = editor.getAdapter(RestOperationViewer.class);
      List<PathObservable.Method> existingPathOperationMethods = path.getOperationList().getList().stream()
          .map(OperationObservable::getMethod).collect(Collectors.toList());

      NewRestApiOperationWizard newRestApiOperationWizard = new NewRestApiOperationWizard(existingPathOperationMethods, project.getName());
      newRestApiOperationWizard.init(editor.getSite().getWorkbenchWindow().getWorkbench(), new StructuredSelection(path));
      WizardDialog operationWizardDialog = new WizardDialog(operationViewer.getShell(), newRestApiOperationWizard);

      // Only OK adds an operation; cancelling the dialog leaves the path unchanged.
      if (operationWizardDialog.open() == Window.OK) {
        // The wizard supplies both the method and the service, whereas the direct route in execute
        // supplies only the method.
        OperationObservable operation = RestApiObservableFactory.makeOperation(path, new Operation(),
            newRestApiOperationWizard.getMethod(),
            newRestApiOperationWizard.getOperationService());
        IUndoableOperation undoOperation = RestApiOperationFactory.createAddOperation(operation, path);

        if (undoOperation != null) {
          // This route runs the add through the viewer's own undo manager, not the one found from
          // the command event.
          operationViewer.getUndoManager().execute(undoOperation);
          operationViewer.getTreeViewer().setSelection(new StructuredSelection(operation.getOperationService()));
          operationViewer.getTreeViewer().reveal(operation.getOperationService());
        }
      }
    });
  }

}
