// Small working replacement of the maker's UI library (control builders), written from its callers.
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LabelBuilder extends ControlBuilder<Label, LabelBuilder> {
    private LabelBuilder(Label label) {
        super(label);
    }

    public static LabelBuilder newLabel(Composite parent) {
        return new LabelBuilder(new Label(parent, SWT.NONE));
    }

    public static LabelBuilder newLabel(Composite parent, String text) {
        return newLabel(parent, SWT.NONE, text);
    }

    public static LabelBuilder newLabel(Composite parent, int style, String text) {
        return new LabelBuilder(new Label(parent, style)).text(text);
    }

    public LabelBuilder text(String text) {
        control.setText(text);
        return this;
    }
}
