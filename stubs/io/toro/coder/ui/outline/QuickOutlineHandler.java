// Small working replacement of the maker's UI library (outline): the Quick Outline command.
package io.toro.coder.ui.outline;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/** Shows the active editor's quick outline (its QuickContentOutlineAdapter) in a popup. */
public class QuickOutlineHandler extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent event) {
        IEditorPart editor = HandlerUtil.getActiveEditor(event);
        QuickContentOutlineAdapter adapter = editor == null ? null : editor.getAdapter(QuickContentOutlineAdapter.class);
        if (adapter != null) {
            ISelection selection = editor.getSite().getSelectionProvider().getSelection();
            new PopupDialog(editor.getSite().getShell(), PopupDialog.INFOPOPUPRESIZE_SHELLSTYLE, true, true, true,
                    false, false, null, adapter.getInfoText(selection)) {
                @Override
                protected Control createDialogArea(Composite parent) {
                    Composite area = (Composite) super.createDialogArea(parent);
                    adapter.createContentOutline(area, selection, () -> close());
                    return area;
                }

                @Override
                protected Point getDefaultSize() {
                    return new Point(450, 350);
                }
            }.open();
        }
        return null;
    }
}
