// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;

public final class DialogUtil {
    private DialogUtil() {
    }

    /** The OK label with its Mod1+Enter shortcut, e.g. "OK (Ctrl+Enter)". */
    public static String getOkMod1ReturnButtonLabel() {
        return IDialogConstants.OK_LABEL + " (" + KeyStroke.getInstance(SWT.MOD1, SWT.CR).format() + ")";
    }
}
