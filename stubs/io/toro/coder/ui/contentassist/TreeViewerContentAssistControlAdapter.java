// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;

public class TreeViewerContentAssistControlAdapter implements ContentAssistControlAdapter {
    protected final TreeViewer treeViewer;

    public TreeViewerContentAssistControlAdapter(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    /** The first selected element, or null. */
    @Override
    public Object getTarget() {
        return treeViewer.getStructuredSelection().getFirstElement();
    }

    @Override
    public ISelection getSelection() {
        return treeViewer.getSelection();
    }

    @Override
    public void setSelection(ISelection selection) {
        treeViewer.setSelection(selection, true);
    }
}
