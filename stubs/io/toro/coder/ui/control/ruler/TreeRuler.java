// Small working replacement of the maker's UI library (rulers), written from its callers.
package io.toro.coder.ui.control.ruler;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.validation.ValidationRuler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A strip beside a tree showing, per visible row and ruler column, the icon of the worst status
 * (a collapsed row counts its descendants); hovering a row's icon lists the messages.
 */
public class TreeRuler extends Canvas {
    private static final int COLUMN_WIDTH = 16;

    private final List<ValidationRuler> columns = new ArrayList<>();
    private TreeViewer treeViewer;

    public TreeRuler(Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);
        addListener(SWT.Paint, this::paint);
        addListener(SWT.MouseMove, this::updateToolTip);
    }

    /** A layout for the parent: this ruler on the left, the parent's other children filling the rest. */
    public Layout createLayout() {
        return new Layout() {
            @Override
            protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
                Point size = new Point(getWidth(), 0);
                for (Control child : composite.getChildren()) {
                    if (child != TreeRuler.this) {
                        Point childSize = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
                        size.x += childSize.x;
                        size.y = Math.max(size.y, childSize.y);
                    }
                }
                return size;
            }

            @Override
            protected void layout(Composite composite, boolean flushCache) {
                Rectangle area = composite.getClientArea();
                int width = getWidth();
                setBounds(area.x, area.y, width, area.height);
                for (Control child : composite.getChildren()) {
                    if (child != TreeRuler.this) {
                        child.setBounds(area.x + width, area.y, Math.max(0, area.width - width), area.height);
                    }
                }
            }
        };
    }

    public void setTree(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
        Tree tree = treeViewer.getTree();
        // Expanding, collapsing, scrolling and editing all repaint the tree, so the ruler follows its paints.
        tree.addListener(SWT.Paint, e -> updateRulers());
        tree.addListener(SWT.Expand, e -> getDisplay().asyncExec(this::updateRulers));
        tree.addListener(SWT.Collapse, e -> getDisplay().asyncExec(this::updateRulers));
    }

    public void addRulerColumn(ValidationRuler column) {
        columns.add(column);
        getParent().layout(true);
        updateRulers();
    }

    public void updateRulers() {
        if (!isDisposed()) {
            redraw();
        }
    }

    private int getWidth() {
        return columns.size() * COLUMN_WIDTH;
    }

    private void paint(Event e) {
        for (TreeItem item : visibleItems()) {
            int y = rowTop(item);
            for (int i = 0; i < columns.size(); i++) {
                Image image = image(columns.get(i).getStatuses(item.getData(), !item.getExpanded()));
                if (image != null) {
                    Rectangle size = image.getBounds();
                    int rowHeight = item.getBounds().height;
                    e.gc.drawImage(image, i * COLUMN_WIDTH + (COLUMN_WIDTH - size.width) / 2,
                        y + (rowHeight - size.height) / 2);
                }
            }
        }
    }

    private void updateToolTip(Event e) {
        String text = null;
        int column = e.x / COLUMN_WIDTH;
        for (TreeItem item : visibleItems()) {
            int y = rowTop(item);
            if (e.x >= 0 && column < columns.size() && e.y >= y && e.y < y + item.getBounds().height) {
                text = columns.get(column).getStatuses(item.getData(), !item.getExpanded()).stream()
                    .map(IStatus::getMessage).distinct().collect(Collectors.joining("\n"));
            }
        }
        text = text == null || text.isEmpty() ? null : text;
        if (text == null ? getToolTipText() != null : !text.equals(getToolTipText())) {
            setToolTipText(text);
        }
    }

    private int rowTop(TreeItem item) {
        return getDisplay().map(treeViewer.getTree(), this, 0, item.getBounds().y).y;
    }

    private List<TreeItem> visibleItems() {
        List<TreeItem> items = new ArrayList<>();
        if (treeViewer != null && !treeViewer.getTree().isDisposed()) {
            Tree tree = treeViewer.getTree();
            Rectangle area = tree.getClientArea();
            collect(tree.getItems(), area, items);
        }
        return items;
    }

    private static void collect(TreeItem[] items, Rectangle area, List<TreeItem> visible) {
        for (TreeItem item : items) {
            Rectangle bounds = item.getBounds();
            if (bounds.y + bounds.height > area.y && bounds.y < area.y + area.height) {
                visible.add(item);
            }
            if (item.getExpanded()) {
                collect(item.getItems(), area, visible);
            }
        }
    }

    private static Image image(List<IStatus> statuses) {
        int severity = statuses.stream().mapToInt(IStatus::getSeverity).max().orElse(IStatus.OK);
        return severity >= IStatus.ERROR ? CoderUIPlugin.getImage(Images.ERROR)
            : severity == IStatus.WARNING ? CoderUIPlugin.getImage(Images.ERROR_WARNING)
            : severity == IStatus.INFO ? CoderUIPlugin.getImage(Images.INFO) : null;
    }
}
