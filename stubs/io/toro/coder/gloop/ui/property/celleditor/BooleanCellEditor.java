// Small working replacement of the maker's library: a cell editor that toggles a boolean when activated.
package io.toro.coder.gloop.ui.property.celleditor;

import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;

public class BooleanCellEditor extends CheckboxCellEditor {

    public BooleanCellEditor(Composite parent) {
        super(parent);
    }

    /** Accepts a Boolean or its text; anything else (e.g. "" for an unset value) counts as false. */
    @Override
    protected void doSetValue(Object value) {
        super.doSetValue(value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value)));
    }
}
