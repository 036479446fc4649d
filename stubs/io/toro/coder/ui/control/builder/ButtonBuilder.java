// Small working replacement of the maker's UI library (control builders), written from its callers.
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonBuilder extends ControlBuilder<Button, ButtonBuilder> {
    private ButtonBuilder(Button button) {
        super(button);
    }

    public static ButtonBuilder newButton(Composite parent, int style) {
        return new ButtonBuilder(new Button(parent, style));
    }

    public static ButtonBuilder newButton(Composite parent, int style, String text) {
        return newButton(parent, style).text(text);
    }

    public ButtonBuilder text(String text) {
        control.setText(text);
        return this;
    }

    public ButtonBuilder selected(boolean selected) {
        control.setSelection(selected);
        return this;
    }

    public ButtonBuilder selectionListener(SelectionListener listener) {
        control.addSelectionListener(listener);
        return this;
    }
}
