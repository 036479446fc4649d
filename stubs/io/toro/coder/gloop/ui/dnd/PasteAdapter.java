// Small working replacement of the maker's library: pastes the clipboard's contents of the adapter's transfer types.
package io.toro.coder.gloop.ui.dnd;

import java.util.Set;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public interface PasteAdapter {

    boolean performPaste(Object data);

    Set<Transfer> getTransferTypes();

    /** Tries each transfer type the clipboard holds; true once one is pasted. */
    default boolean paste(Clipboard clipboard) {
        for (Transfer transfer : getTransferTypes()) {
            Object data = clipboard.getContents(transfer);
            if (data != null && performPaste(data)) {
                return true;
            }
        }
        return false;
    }
}
