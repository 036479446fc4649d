// Small working replacement of the maker's UI library (controls), written from its callers.
package io.toro.coder.ui.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;

/** Up and Down typed in a field move the table's selection, as if typed in the table. */
public class UpDownFocusKeyListener extends KeyAdapter {
    private final Table table;

    public UpDownFocusKeyListener(Table table) {
        this.table = table;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if ((e.keyCode != SWT.ARROW_UP && e.keyCode != SWT.ARROW_DOWN) || table.getItemCount() == 0) {
            return;
        }
        e.doit = false;
        int index = table.getSelectionIndex() + (e.keyCode == SWT.ARROW_UP ? -1 : 1);
        index = Math.max(0, Math.min(table.getItemCount() - 1, index));
        table.setSelection(index);
        Event selection = new Event();
        selection.item = table.getItem(index);
        table.notifyListeners(SWT.Selection, selection);
    }
}
