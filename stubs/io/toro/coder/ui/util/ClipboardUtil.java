// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public final class ClipboardUtil {
    private ClipboardUtil() {
    }

    public static void copyText(String text) {
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            setContents(clipboard, List.of(text), List.of(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }
    }

    /** Puts each content under the transfer at the same index; empty contents leave the clipboard alone. */
    public static void setContents(Clipboard clipboard, List<Object> contents, List<Transfer> transfers) {
        if (!contents.isEmpty()) {
            clipboard.setContents(contents.toArray(), transfers.toArray(new Transfer[0]));
        }
    }
}
