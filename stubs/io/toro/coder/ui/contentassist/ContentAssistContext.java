// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import io.toro.coder.core.operation.UndoManager;

import org.eclipse.swt.widgets.Control;

/** What a proposal is applied to: the target element, the control, where edits go and the keys held. */
public class ContentAssistContext {
    private final Object target;
    private final Control control;
    private final UndoManager undoManager;
    private final int modifier;

    public ContentAssistContext(Object target, Control control, UndoManager undoManager, int modifier) {
        this.target = target;
        this.control = control;
        this.undoManager = undoManager;
        this.modifier = modifier;
    }

    public Object getTarget() {
        return target;
    }

    public Control getControl() {
        return control;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /** The SWT state mask when the proposal was accepted (e.g. SWT.SHIFT). */
    public int getModifier() {
        return modifier;
    }
}
