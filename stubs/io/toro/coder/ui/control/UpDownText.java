// Small working replacement of the maker's UI library (controls), written from its callers.
package io.toro.coder.ui.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** A label and a text in the parent's grid; Up and Down in the text go to their listeners instead. */
public class UpDownText {
    private final Text text;
    private final List<Consumer<KeyEvent>> upListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<KeyEvent>> downListeners = new CopyOnWriteArrayList<>();

    public UpDownText(Composite parent, String label, String toolTip, boolean readOnly) {
        Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(label);
        labelControl.setToolTipText(toolTip);
        text = new Text(parent, SWT.SINGLE | SWT.BORDER | (readOnly ? SWT.READ_ONLY : 0));
        text.setToolTipText(toolTip);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(text);
        text.addKeyListener(KeyListener.keyPressedAdapter(e -> {
            if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
                e.doit = false;
                (e.keyCode == SWT.ARROW_UP ? upListeners : downListeners).forEach(l -> l.accept(e));
            }
        }));
    }

    public Control getControl() {
        return text;
    }

    public void addUpListener(Consumer<KeyEvent> listener) {
        upListeners.add(listener);
    }

    public void addDownListener(Consumer<KeyEvent> listener) {
        downListeners.add(listener);
    }
}
