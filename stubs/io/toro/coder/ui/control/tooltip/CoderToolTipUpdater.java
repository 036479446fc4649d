// Small working replacement of the maker's UI library (tooltips), written from its callers.
package io.toro.coder.ui.control.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Shows the tooltip when Mod1 is pressed over its control and hides it when released. */
public class CoderToolTipUpdater {
    private final CoderToolTip toolTip;
    private final Display display;
    private final Listener keyFilter = this::handleKey;

    public CoderToolTipUpdater(CoderToolTip toolTip) {
        this.toolTip = toolTip;
        this.display = toolTip.getControl().getDisplay();
        display.addFilter(SWT.KeyDown, keyFilter);
        display.addFilter(SWT.KeyUp, keyFilter);
        toolTip.getControl().addDisposeListener(e -> dispose());
    }

    public void dispose() {
        if (!display.isDisposed()) {
            display.removeFilter(SWT.KeyDown, keyFilter);
            display.removeFilter(SWT.KeyUp, keyFilter);
        }
    }

    private void handleKey(Event e) {
        if (e.keyCode != SWT.MOD1) {
            return;
        }
        Control control = toolTip.getControl();
        toolTip.setModifierDown(e.type == SWT.KeyDown);
        if (e.type == SWT.KeyUp || control.isDisposed()) {
            toolTip.hide();
            return;
        }
        Point cursor = control.toControl(display.getCursorLocation());
        if (control.isVisible() && new Rectangle(0, 0, control.getSize().x, control.getSize().y).contains(cursor)) {
            toolTip.show(cursor);
        }
    }
}
