// Small working replacement of the maker's UI library: a cell editor whose dialog edits markdown.
package io.toro.coder.ui.markdown;

import io.toro.coder.ui.control.celleditor.TextAreaDialogCellEditor;

import java.util.function.Supplier;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MarkdownCellEditor extends TextAreaDialogCellEditor {
    public MarkdownCellEditor(Composite parent, String title) {
        super(parent, title);
    }

    @Override
    protected Supplier<String> createEditArea(Composite parent, String value) {
        Composite area = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(area);
        GridDataFactory.fillDefaults().grab(true, true).hint(640, 320).applyTo(area);
        MarkdownViewerToolBar toolBar = new MarkdownViewerToolBar(area, SWT.VERTICAL);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(toolBar);
        MarkdownViewer viewer = new MarkdownViewer(area, toolBar.getPreferredLayout(), SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer);
        toolBar.setMarkdownViewer(viewer);
        viewer.setMarkdown(value);
        return () -> viewer.getDocument().get();
    }
}
