// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/** Shows or hides a control in a GridLayout, taking its space away while hidden. */
public final class GridUtil {
    private GridUtil() {
    }

    public static void include(Control control) {
        setExcluded(control, false);
    }

    public static void exclude(Control control) {
        setExcluded(control, true);
    }

    public static void setExcluded(Control control, boolean excluded) {
        GridData data = control.getLayoutData() instanceof GridData gridData ? gridData : new GridData();
        data.exclude = excluded;
        control.setLayoutData(data);
        control.setVisible(!excluded);
        control.getParent().layout(true, true);
    }
}
