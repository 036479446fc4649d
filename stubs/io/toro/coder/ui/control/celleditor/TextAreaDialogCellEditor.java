// Small working replacement of the maker's UI library: a cell editor whose button opens a dialog
// with a multi-line text area.
package io.toro.coder.ui.control.celleditor;

import java.util.function.Supplier;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextAreaDialogCellEditor extends DialogCellEditor {
    private String title;

    public TextAreaDialogCellEditor(Composite parent, String title) {
        super(parent);
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The new text, or null when the dialog is cancelled. */
    @Override
    protected Object openDialogBox(Control cellEditorWindow) {
        String value = getValue() == null ? "" : getValue().toString();
        EditDialog dialog = new EditDialog(cellEditorWindow.getShell(), value);
        return dialog.open() == Window.OK ? dialog.result : null;
    }

    /** Builds the editing area for the value and answers how to read it back. */
    protected Supplier<String> createEditArea(Composite parent, String value) {
        Text text = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        text.setText(value);
        GridDataFactory.fillDefaults().grab(true, true).hint(480, 240).applyTo(text);
        return text::getText;
    }

    private class EditDialog extends Dialog {
        private final String value;
        private Supplier<String> reader;
        private String result;

        EditDialog(Shell shell, String value) {
            super(shell);
            this.value = value;
        }

        @Override
        protected boolean isResizable() {
            return true;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            getShell().setText(title);
            Composite area = (Composite) super.createDialogArea(parent);
            reader = createEditArea(area, value);
            return area;
        }

        @Override
        protected void okPressed() {
            result = reader.get();
            super.okPressed();
        }
    }
}
