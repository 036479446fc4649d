/*
 * Shows a picker for gloop service files in a project and returns the chosen service's metadata,
 * or metadata for a newly created service. The picker only lists files whose cached metadata
 * passes RestApiUtil.isValidService, and it hides the "core" namespace plus any namespaces the
 * caller passes. A YES_ID result opens a new-service wizard in the active workbench window, and an
 * OK_ID result looks up the first selected file in the metadata cache. Every other outcome gives
 * an empty Optional.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import com.google.common.collect.Iterables;

import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.ui.util.FileSelectionDialog;
import io.toro.coder.gloop.ui.wizard.NewGloopServiceWizard;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.service.AbstractGloopService;

import java.util.Collections;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("all")
public class OperationServiceDialog {
  /**
   * The class only holds a static entry point, so it is never instantiated.
   */
  private OperationServiceDialog() {
  }
  
  /**
   * opens service picker
   */
  public static Optional<GloopServiceMetadata> openServicePicker(final Shell shell, final IContainer project, @Extension final GloopResourceMetadataCache metadataCache, final String... excludedNamespaces) {
    // The double-arrow operator runs this procedure on the new dialog and then returns that
    // dialog, so all of this setup happens before open() is called.
    final Procedures.Procedure1<FileSelectionDialog> _function = (FileSelectionDialog it) -> {
      it.setFileExtensions(new String[] { "gloop" });
      it.setShowNew(true);
      // The filter asks the metadata cache about each candidate file, and files whose metadata
      // fails the validity check are not offered.
      final Predicate<IFile> _function_1 = (IFile file) -> {
        GloopServiceMetadata _gloopServiceMetadata = metadataCache.getGloopServiceMetadata(file);
        return RestApiUtil.isValidService(_gloopServiceMetadata);
      };
      it.setFilter(_function_1);
      // "core" is always excluded first, followed by the caller's namespaces; for example,
      // excludedNamespaces {"a.b"} becomes {"core", "a.b"}.
      it.setExcludedNamespaces(((String[])Conversions.unwrapArray(Iterables.<String>concat(Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList("core")), ((Iterable<String>)Conversions.doWrapArray(excludedNamespaces))), String.class)));
    };
    final FileSelectionDialog servicePicker = ObjectExtensions.<FileSelectionDialog>operator_doubleArrow(
      new FileSelectionDialog(shell, 
        false, project, "**", 
        ApiMessages.serviceWizardTitle()), _function);
    final int result = servicePicker.open();
    // YES_ID is handled apart from OK_ID: it means the user wants a new service rather than an
    // existing file.
    if ((result == IDialogConstants.YES_ID)) {
      final Function<IWorkbenchWindow, GloopServiceMetadata> _function_1 = (IWorkbenchWindow window) -> {
        // The project becomes the wizard's initial selection.
        final StructuredSelection selection = new StructuredSelection(((Object) project));
        final Procedures.Procedure1<NewGloopServiceWizard> _function_2 = (NewGloopServiceWizard it_1) -> {
          it_1.setOpen(false);
          it_1.init(window.getWorkbench(), selection);
        };
        final NewGloopServiceWizard wizard = ObjectExtensions.<NewGloopServiceWizard>operator_doubleArrow(new NewGloopServiceWizard(), _function_2);
        final WizardDialog wizardDialog = new WizardDialog(shell, wizard);
        final int open = wizardDialog.open();
        final boolean isOk = (open == Window.OK);
        if (isOk) {
          final AbstractGloopService gloopService = wizard.getGloopService();
          final boolean hasService = (gloopService != null);
          if (hasService) {
            final AbstractGloopService createdService = wizard.getGloopService();
            GloopServiceMetadata _gloopServiceMetadata = new GloopServiceMetadata(createdService);
            final Procedures.Procedure1<GloopServiceMetadata> _function_3 = (GloopServiceMetadata it_1) -> {
              final String _gloopServiceNamespace = wizard.getGloopServiceNamespace();
              // The metadata's name is set to the namespace the wizard reports, not taken from the
              // service object, and the cell editor displays this name.
              it_1.setName(_gloopServiceNamespace);
            };
            GloopServiceMetadata _doubleArrow = ObjectExtensions.<GloopServiceMetadata>operator_doubleArrow(_gloopServiceMetadata, _function_3);
            return _doubleArrow;
          } else {
            // The wizard finished with OK but produced no service, so an error is both logged and
            // shown, and the code falls through to return null.
            final StatusManager manager = StatusManager.getManager();
            final Status status = new Status(IStatus.ERROR, "io.toro.coder.gloop.apidesign.ui", "Failed to create service");
            manager.handle(status, StatusManager.LOG | StatusManager.SHOW);
          }
        }
        // A null result here, from a cancelled wizard or a missing service, becomes an empty
        // Optional through Optional.map.
        return null;
      };
      // If there is no active window, the wizard is never opened and the result is empty.
      return WorkbenchUtil.getActiveWindow().<GloopServiceMetadata>map(_function_1);
    } else {
      if ((result == IDialogConstants.OK_ID)) {
        final Object service = servicePicker.getFirstResult();
        // A first result that is not an IFile falls through to the empty result.
        if ((service instanceof IFile)) {
          return Optional.<GloopServiceMetadata>of(metadataCache.getGloopServiceMetadata(((IFile)service)));
        }
      }
    }
    return Optional.<GloopServiceMetadata>empty();
  }
}
