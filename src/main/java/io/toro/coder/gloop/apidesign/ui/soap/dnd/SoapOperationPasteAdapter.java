/*
 * Pastes SoapOperation objects from a local selection into the operation table of a
 * SoapOperationViewer. performPaste reads the table input as the current operation list and drops
 * incoming operations whose names already exist. It then picks an insert index from the table's
 * own selection and runs the insertion through the viewer's undo manager as a single command.
 */
package io.toro.coder.gloop.apidesign.ui.soap.dnd;

import static io.toro.coder.gloop.apidesign.ui.soap.SoapApiOperationFactory.createAddSoapOperations;
import static java.util.stream.Collectors.toList;
import static org.eclipse.xtext.xbase.lib.CollectionLiterals.newHashSet;

import com.google.common.base.Objects;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.ui.soap.SoapOperationViewer;
import io.toro.coder.gloop.ui.dnd.PasteAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.Transfer;

public class SoapOperationPasteAdapter implements PasteAdapter {

  private final SoapOperationViewer soapOperationViewer;

  public SoapOperationPasteAdapter(SoapOperationViewer soapOperationViewer) {
    this.soapOperationViewer = soapOperationViewer;
  }

  @Override
  public boolean performPaste(Object data) {
    if (!(data instanceof IStructuredSelection)) {
      return false;
    }
    IStructuredSelection selection = (IStructuredSelection) data;
    TableViewer tableViewer = soapOperationViewer.getViewer();
    // The table input is taken to be the list of current operations; it serves as the base for the
    // duplicate-name check and is also passed to the add command.
    List<SoapOperation> currentOperations = (List<SoapApiObservable.SoapOperation>) tableViewer.getInput();

    // skip operations whose names are already present
    List<SoapOperation> newOperations = ((List<?>) selection.toList()).stream()
      .filter(SoapOperation.class::isInstance)
      .map(SoapOperation.class::cast)
      .filter(newOperation ->
        !currentOperations.stream().anyMatch(existing ->
          Objects.equal(existing.getName(), newOperation.getName())
        )
      )
      .collect(toList());
    // Returns false when nothing remains, for example when no item is a SoapOperation or every
    // name is already present, so no empty command reaches the undo manager.
    if (newOperations.isEmpty()) {
      return false;
    }

    // With no selection the new operations are appended; a selected operation puts them right
    // after it, e.g. selecting the second of three (index 1) gives index 2. Any other selected
    // element, or an operation not in the list (indexOf -1, plus 1), gives 0, the top.
    Object target = tableViewer.getStructuredSelection().getFirstElement();
    int index = 0;
    if (target == null) {
      index = currentOperations.size();
    } else if (target instanceof SoapOperation) {
      index = currentOperations.indexOf(target) + 1;
    }

    soapOperationViewer.getUndoManager().execute(createAddSoapOperations(index, newOperations, currentOperations));

    return true;
  }

  @Override
  public Set<Transfer> getTransferTypes() {
    // Only local selection transfers are accepted, which matches the IStructuredSelection check in
    // performPaste.
    return Collections.unmodifiableSet(newHashSet(LocalSelectionTransfer.getTransfer()));
  }
}
