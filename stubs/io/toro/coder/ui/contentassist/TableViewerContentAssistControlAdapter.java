// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;

public class TableViewerContentAssistControlAdapter implements ContentAssistControlAdapter {
    protected final TableViewer tableViewer;

    public TableViewerContentAssistControlAdapter(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    /** The first selected element, or null. */
    @Override
    public Object getTarget() {
        return tableViewer.getStructuredSelection().getFirstElement();
    }

    @Override
    public ISelection getSelection() {
        return tableViewer.getSelection();
    }

    @Override
    public void setSelection(ISelection selection) {
        tableViewer.setSelection(selection, true);
    }
}
