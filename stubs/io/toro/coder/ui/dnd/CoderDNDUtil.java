// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.TransferData;

public final class CoderDNDUtil {
    private CoderDNDUtil() {
    }

    /** Whether the data is a selection dragged inside this workbench (LocalSelectionTransfer). */
    public static boolean isLocalTransfer(TransferData transferData) {
        return LocalSelectionTransfer.getTransfer().isSupportedType(transferData);
    }
}
