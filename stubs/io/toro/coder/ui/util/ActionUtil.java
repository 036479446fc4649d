// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public final class ActionUtil {
    private ActionUtil() {
    }

    public static Action createAction(String id, String text, String toolTip, ImageDescriptor image, int style,
            Runnable runnable) {
        Action action = new Action(text, style) {
            @Override
            public void run() {
                runnable.run();
            }
        };
        action.setId(id);
        action.setToolTipText(toolTip);
        action.setImageDescriptor(image);
        return action;
    }
}
