// Small working replacement of the maker's UI library (control builders), written from its callers.
package io.toro.coder.ui.control.builder;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextBuilder extends ControlBuilder<Text, TextBuilder> {
    /** How long typing must pause before a delayed modify listener runs. */
    private static final int MODIFY_DELAY = 300;

    private TextBuilder(Text text) {
        super(text);
    }

    public static TextBuilder newText(Composite parent) {
        return newText(parent, SWT.SINGLE | SWT.BORDER);
    }

    public static TextBuilder newText(Composite parent, int style) {
        return new TextBuilder(new Text(parent, style));
    }

    public static TextBuilder newTextArea(Composite parent) {
        return newText(parent, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
    }

    public TextBuilder text(String text) {
        control.setText(text);
        return this;
    }

    public TextBuilder message(String message) {
        control.setMessage(message);
        return this;
    }

    public TextBuilder modifyListener(ModifyListener listener) {
        control.addModifyListener(listener);
        return this;
    }

    /** The listener runs once typing pauses, with the last modify event. */
    public TextBuilder modifyDelayedListener(Consumer<ModifyEvent> listener) {
        Runnable[] pending = new Runnable[1];
        control.addModifyListener(e -> {
            if (pending[0] != null) {
                control.getDisplay().timerExec(-1, pending[0]);
            }
            pending[0] = () -> {
                pending[0] = null;
                if (!control.isDisposed()) {
                    listener.accept(e);
                }
            };
            control.getDisplay().timerExec(MODIFY_DELAY, pending[0]);
        });
        return this;
    }
}
