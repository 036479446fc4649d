// Small working replacement of the maker's UI library (control builders), written from its callers.
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.widgets.Control;

/** The control exists as soon as the builder does; each call applies at once, build() only hands it out. */
public abstract class ControlBuilder<T extends Control, B extends ControlBuilder<T, B>> {
    protected final T control;

    protected ControlBuilder(T control) {
        this.control = control;
    }

    public B layoutData(Object layoutData) {
        control.setLayoutData(layoutData);
        return self();
    }

    public B toolTipText(String toolTipText) {
        control.setToolTipText(toolTipText);
        return self();
    }

    public B visible(boolean visible) {
        control.setVisible(visible);
        return self();
    }

    public T build() {
        return control;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
