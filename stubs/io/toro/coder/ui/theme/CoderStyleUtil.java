// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.theme;

import org.eclipse.swt.widgets.ToolBar;

public final class CoderStyleUtil {
    private CoderStyleUtil() {
    }

    /** Lets a flat tool bar blend into its parent: same background, inherited by later items. */
    public static void styleFlatButton(ToolBar toolBar) {
        toolBar.setBackground(toolBar.getParent().getBackground());
        toolBar.getParent().setBackgroundMode(org.eclipse.swt.SWT.INHERIT_DEFAULT);
    }
}
