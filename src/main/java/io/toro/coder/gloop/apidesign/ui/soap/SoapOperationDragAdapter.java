/*
 * A drag source for the operations table: a drag may start only when the first selected element is
 * a SOAP operation. The selection is put into the shared LocalSelectionTransfer at the start,
 * handed out as the drag data, and cleared when the drag ends.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Allows soap operations to be dragged from the table viewer
 */
@SuppressWarnings("all")
public class SoapOperationDragAdapter extends DragSourceAdapter {
  private TableViewer viewer;
  
  public SoapOperationDragAdapter(final TableViewer viewer) {
    this.viewer = viewer;
  }
  
  @Override
  public void dragStart(final DragSourceEvent event) {
    // Only the first element is checked, but the whole selection is placed in the transfer, so a
    // mixed selection that starts with an operation is dragged in full.
    final Object selection = this.viewer.getStructuredSelection().getFirstElement();
    if ((selection instanceof SoapApiObservable.SoapOperation)) {
      event.doit = true;
      final LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
      transfer.setSelection(this.viewer.getStructuredSelection());
    } else {
      event.doit = false;
    }
  }
  
  @Override
  public void dragSetData(final DragSourceEvent event) {
    LocalSelectionTransfer _transfer = LocalSelectionTransfer.getTransfer();
    // The data is whatever selection dragStart put into the shared transfer.
    event.data = _transfer.getSelection();
  }
  
  @Override
  public void dragFinished(final DragSourceEvent event) {
    final LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
    // Clearing the selection keeps it from lingering in the singleton transfer after this drag
    // ends.
    transfer.setSelection(null);
  }
}
