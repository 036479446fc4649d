// Small working replacement of the maker's UI library: radio buttons picking a MarkdownViewer's layout.
package io.toro.coder.ui.markdown;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MarkdownViewerToolBar extends Composite {
    /** The layout last picked in any toolbar, offered to new viewers. */
    private static MarkdownViewer.Layout preferredLayout = MarkdownViewer.Layout.SOURCE_PREVIEW;

    private final ToolBar toolBar;
    private MarkdownViewer viewer;

    public MarkdownViewerToolBar(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        toolBar = new ToolBar(this, SWT.FLAT | (style & (SWT.VERTICAL | SWT.HORIZONTAL)));
        addItem(MarkdownViewer.Layout.SOURCE_PREVIEW, "markdown_source_preview", "Show source and preview");
        addItem(MarkdownViewer.Layout.SOURCE_ONLY, "markdown_source", "Show source only");
        addItem(MarkdownViewer.Layout.PREVIEW_ONLY, "markdown_preview", "Show preview only");
    }

    public void setMarkdownViewer(MarkdownViewer viewer) {
        this.viewer = viewer;
    }

    public MarkdownViewer.Layout getPreferredLayout() {
        return preferredLayout;
    }

    private void addItem(MarkdownViewer.Layout layout, String image, String toolTip) {
        ToolItem item = new ToolItem(toolBar, SWT.RADIO);
        item.setImage(CoderUIPlugin.getImage(image));
        item.setToolTipText(toolTip);
        item.setSelection(layout == preferredLayout);
        item.addListener(SWT.Selection, e -> {
            if (item.getSelection()) {
                preferredLayout = layout;
                if (viewer != null && !viewer.isDisposed()) {
                    viewer.setViewerLayout(layout);
                }
            }
        });
    }
}
