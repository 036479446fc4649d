// Small working stand-in for Nebula's TableCombo widget (served by no registry reached here):
// a read-only combo whose drop-down is a Table, so rows can have images and styled text.
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Builds a CLabel and an arrow button inside the composite, plus a borderless top-level shell
 * holding the Table; clicks, keys and focus loss all go through setDropped, which either places
 * the shell under the combo or hides it and refreshes the label.
 */
public class TableCombo extends Composite {
    private static final int VISIBLE_ITEMS = 10;

    private final CLabel label;
    private final Button arrow;
    private final Shell popup;
    private final Table table;

    public TableCombo(Composite parent, int style) {
        // Only SWT.BORDER is kept and there is no text field, so this stub's combo is always
        // read-only, unlike Nebula's TableCombo, which keeps styles such as SWT.READ_ONLY and is
        // editable without it.
        super(parent, style & SWT.BORDER);
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(this);
        label = new CLabel(this, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(label);
        arrow = new Button(this, SWT.ARROW | SWT.DOWN);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).applyTo(arrow);
        popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
        popup.setLayout(new FillLayout());
        table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);

        label.addListener(SWT.MouseDown, e -> setDropped(!popup.isVisible()));
        arrow.addListener(SWT.Selection, e -> setDropped(!popup.isVisible()));
        arrow.addListener(SWT.KeyDown, this::handleKey);
        table.addListener(SWT.MouseUp, e -> setDropped(false));
        table.addListener(SWT.DefaultSelection, e -> setDropped(false));
        table.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ESC || e.keyCode == SWT.CR) {
                setDropped(false);
            }
        });
        // Escape in the drop-down closes a secondary shell: hide it instead, so the table stays alive.
        popup.addListener(SWT.Close, e -> {
            e.doit = false;
            setDropped(false);
        });
        popup.addListener(SWT.Deactivate, e -> getDisplay().asyncExec(() -> {
            if (!popup.isDisposed() && getDisplay().getActiveShell() != popup) {
                setDropped(false);
            }
        }));
        addListener(SWT.Dispose, e -> popup.dispose());
    }

    /** The table of the drop-down, holding the items. */
    public Table getTable() {
        return table;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        arrow.setEnabled(enabled);
    }

    /** Shows the text and image of the selected item, or nothing. */
    public void updateText() {
        int index = table.getSelectionIndex();
        TableItem item = index < 0 ? null : table.getItem(index);
        label.setText(item == null ? "" : item.getText());
        label.setImage(item == null ? null : item.getImage());
    }

    private void setDropped(boolean dropped) {
        if (!dropped || !isEnabled()) {
            popup.setVisible(false);
            updateText();
            if (!isDisposed()) {
                arrow.setFocus();
            }
            return;
        }
        int height = Math.min(Math.max(1, table.getItemCount()), VISIBLE_ITEMS) * table.getItemHeight()
            + 2 * table.getBorderWidth();
        Point size = getSize();
        popup.setBounds(getDisplay().map(this, null, 0, size.y).x, getDisplay().map(this, null, 0, size.y).y,
            Math.max(size.x, 100), height);
        popup.setVisible(true);
        table.showSelection();
        table.setFocus();
    }

    /** Up and Down on the closed combo pick the previous or next item. */
    private void handleKey(Event e) {
        if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.ALT) != 0) {
            setDropped(true);
        } else if ((e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) && table.getItemCount() > 0) {
            int index = table.getSelectionIndex() + (e.keyCode == SWT.ARROW_UP ? -1 : 1);
            index = Math.max(0, Math.min(table.getItemCount() - 1, index));
            table.setSelection(index);
            Event selection = new Event();
            selection.item = table.getItem(index);
            table.notifyListeners(SWT.Selection, selection);
            updateText();
        }
    }
}
