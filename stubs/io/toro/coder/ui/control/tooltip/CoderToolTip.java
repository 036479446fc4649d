// Small working replacement of the maker's UI library (tooltips), written from its callers.
package io.toro.coder.ui.control.tooltip;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/** A rich tooltip shown while the mouse rests on the control with Mod1 (Ctrl, Command) held. */
public abstract class CoderToolTip extends ToolTip {
    private final Control control;
    private boolean modifierDown;

    protected CoderToolTip(Control control) {
        super(control);
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    /** Whether Mod1 is held, by the event's state or as reported by CoderToolTipUpdater. */
    protected boolean hasModifier(Event event) {
        return modifierDown || (event.stateMask & SWT.MOD1) != 0;
    }

    @Override
    protected boolean shouldCreateToolTip(Event event) {
        return hasModifier(event) && super.shouldCreateToolTip(event);
    }

    void setModifierDown(boolean modifierDown) {
        this.modifierDown = modifierDown;
    }
}
