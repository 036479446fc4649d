// Small working replacement of the maker's library: a cell editor choosing an element from a TableComboViewer.
// Unless READ_ONLY, a text field before the combo takes a typed name, which becomes the value (a String).
package io.toro.coder.gloop.ui.property.celleditor;

import io.toro.coder.gloop.core.model.GloopObjectObservable;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TableComboCellEditor extends CellEditor {

    private TableComboViewer viewer;
    private Text text;
    private boolean typed;
    private Object value;

    public TableComboCellEditor(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected Control createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        boolean editable = (getStyle() & SWT.READ_ONLY) == 0;
        GridLayoutFactory.fillDefaults().numColumns(editable ? 2 : 1).spacing(0, 0).applyTo(composite);
        if (editable) {
            text = new Text(composite, SWT.SINGLE);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(text);
            text.addListener(SWT.Modify, e -> typed = true);
            text.addListener(SWT.Traverse, this::traverse);
        }
        viewer = new TableComboViewer(composite, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(!editable, true).applyTo(viewer.getControl());
        for (Control child : viewer.getTableCombo().getChildren()) {
            child.addListener(SWT.Traverse, this::traverse);
        }
        // A row picked in the drop-down is the value; applied once the drop-down has closed.
        Listener picked = e -> composite.getDisplay().asyncExec(() -> {
            if (!composite.isDisposed()) {
                typed = false;
                applyEditorValueAndDeactivate();
            }
        });
        viewer.getTableCombo().getTable().addListener(SWT.MouseUp, picked);
        viewer.getTableCombo().getTable().addListener(SWT.DefaultSelection, picked);
        viewer.getTableCombo().getTable().addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.CR) {
                picked.handleEvent(e);
            }
        });
        return composite;
    }

    private void traverse(Event e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
            e.doit = false;
            fireCancelEditor();
        } else if (e.detail == SWT.TRAVERSE_RETURN) {
            e.doit = false;
            applyEditorValueAndDeactivate();
        }
    }

    private void applyEditorValueAndDeactivate() {
        // Taken first: listeners of fireApplyEditorValue may drop the viewer's input (and selection).
        value = typed ? text.getText() : viewer.getStructuredSelection().getFirstElement();
        markDirty();
        fireApplyEditorValue();
        deactivate();
    }

    public TableComboViewer getViewer() {
        return viewer;
    }

    public void setViewerFilters(ViewerFilter[] filters) {
        viewer.setFilters(filters);
    }

    public void setInput(Object input) {
        viewer.setInput(input);
    }

    /** Selects the element (matched through the viewer's comparer), or nothing for null. */
    public void select(Object element) {
        setValue(element);
    }

    /** As applied: the typed text when the user typed one, else the selected element (null for none). */
    @Override
    protected Object doGetValue() {
        return value;
    }

    @Override
    protected void doSetValue(Object value) {
        this.value = value;
        viewer.setSelection(value == null ? StructuredSelection.EMPTY : new StructuredSelection(value), true);
        if (text != null) {
            Object selected = viewer.getStructuredSelection().getFirstElement();
            text.setText(selected instanceof GloopObjectObservable ? ((GloopObjectObservable<?>) selected).getName()
                    : selected == null ? "" : String.valueOf(selected));
            typed = false;
        }
    }

    @Override
    protected void doSetFocus() {
        if (text != null) {
            text.setFocus();
            text.selectAll();
        } else {
            viewer.getTableCombo().setFocus();
        }
    }
}
