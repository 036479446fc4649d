/*
 * Starts local drags from a tree of REST API elements. It publishes the tree's selection through
 * the shared LocalSelectionTransfer for the length of the drag and clears it when the drag ends.
 */
package io.toro.coder.gloop.apidesign.ui.rest.dnd;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class RestOperationDragAdapter extends DragSourceAdapter {

  private TreeViewer treeViewer;

  public RestOperationDragAdapter(TreeViewer treeViewer) {
    this.treeViewer = treeViewer;
  }

  @Override
  public void dragStart(DragSourceEvent event) {
    // Only the first selected element decides whether the drag may start.
    Object selected = this.treeViewer.getStructuredSelection().getFirstElement();

    if (selected != null && selected instanceof ApiPropertyObservable) {
      event.doit = true;
      // The whole selection is published, not just the first element, so the drop side sees every
      // selected item.
      LocalSelectionTransfer.getTransfer().setSelection(this.treeViewer.getStructuredSelection());
    } else {
      event.doit = false;
    }
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    event.data = LocalSelectionTransfer.getTransfer().getSelection();
  }

  @Override
  public void dragFinished(DragSourceEvent event) {
    // Clearing the shared transfer keeps a stale selection from reaching later drops.
    LocalSelectionTransfer.getTransfer().setSelection(null);
  }
}
