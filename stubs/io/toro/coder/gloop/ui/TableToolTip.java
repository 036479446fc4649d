// Small working replacement of the maker's library: a tooltip over table rows, drawn by a GloopToolTipViewer.
package io.toro.coder.gloop.ui;

import io.toro.coder.ui.control.tooltip.CoderToolTip;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableToolTip extends CoderToolTip {

    private final Table table;
    private final GloopToolTipViewer viewer;
    private Object target;

    public TableToolTip(Table table, GloopToolTipViewer viewer) {
        super(table);
        this.table = table;
        this.viewer = viewer;
    }

    @Override
    protected boolean shouldCreateToolTip(Event event) {
        if (!hasModifier(event)) {
            return false;
        }
        TableItem item = table.getItem(new Point(event.x, event.y));
        target = item == null ? null : item.getData();
        return target != null && viewer.hasToolTip(target);
    }

    @Override
    protected Composite createToolTipContentArea(Event event, Composite parent) {
        return viewer.createToolTipContentArea(target, parent);
    }
}
