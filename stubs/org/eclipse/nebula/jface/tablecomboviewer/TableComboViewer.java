// Small working stand-in for Nebula's TableComboViewer (served by no registry reached here): a
// TableViewer over the drop-down table of a TableCombo; getControl() is the combo itself.
package org.eclipse.nebula.jface.tablecomboviewer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Keeps the combo's shown text and image in step with the viewer by calling updateText after every
 * selection change and every item update.
 */
public class TableComboViewer extends TableViewer {
    private final TableCombo tableCombo;

    public TableComboViewer(Composite parent, int style) {
        this(new TableCombo(parent, style));
    }

    private TableComboViewer(TableCombo tableCombo) {
        super(tableCombo.getTable());
        this.tableCombo = tableCombo;
        addSelectionChangedListener(e -> tableCombo.updateText());
    }

    public TableCombo getTableCombo() {
        return tableCombo;
    }

    /** The combo (for layout data, enablement and disposal), not the drop-down table. */
    @Override
    public Control getControl() {
        return tableCombo != null ? tableCombo : super.getControl();
    }

    @Override
    protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
        super.doUpdateItem(widget, element, fullMap);
        if (tableCombo != null) {
            tableCombo.updateText();
        }
    }
}
