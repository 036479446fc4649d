// Small working replacement of the maker's library: shows a text cell editor's validation error on its control.
package io.toro.coder.gloop.ui.property.celleditor;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class CellEditorListener implements ICellEditorListener {

    private final TextCellEditor cellEditor;

    public CellEditorListener(TextCellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    @Override
    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
        Control control = cellEditor.getControl();
        if (control != null && !control.isDisposed()) {
            // An invalid value is not applied, so its reason is shown while typing.
            control.setToolTipText(newValidState ? null : cellEditor.getErrorMessage());
            control.setForeground(newValidState ? null : control.getDisplay().getSystemColor(SWT.COLOR_RED));
        }
    }

    @Override
    public void cancelEditor() {
        editorValueChanged(true, true);
    }

    @Override
    public void applyEditorValue() {
        editorValueChanged(true, true);
    }
}
