// Small working replacement of the maker's UI library (text), written from its callers.
package io.toro.coder.ui.text;

import io.toro.coder.ui.util.DocumentListener;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.swt.widgets.Display;

/** Gathers edits until the delay passes with no change, then passes the last event on once. */
public class DelayedDocumentListener implements DocumentListener {
    private final int delay;
    private final DocumentListener listener;
    private Runnable pending;

    public DelayedDocumentListener(int delay, DocumentListener listener) {
        this.delay = delay;
        this.listener = listener;
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        Display display = Display.getCurrent();
        if (display == null) {
            listener.documentChanged(event);
            return;
        }
        if (pending != null) {
            display.timerExec(-1, pending);
        }
        pending = () -> {
            pending = null;
            listener.documentChanged(event);
        };
        display.timerExec(delay, pending);
    }

    /** Passes a waiting event on now instead of after the delay. */
    public void flush() {
        if (pending != null) {
            Display.getCurrent().timerExec(-1, pending);
            pending.run();
        }
    }
}
