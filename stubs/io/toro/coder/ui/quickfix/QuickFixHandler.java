// Small working replacement of the maker's UI library (quick fix): the Quick Fix command.
package io.toro.coder.ui.quickfix;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;

/** Lists the marker resolutions of the active editor's selected element in a menu at its insertion point. */
public class QuickFixHandler extends AbstractHandler {
    private Menu menu;

    @Override
    public Object execute(ExecutionEvent event) {
        IEditorPart editor = HandlerUtil.getActiveEditor(event);
        QuickFixAdapter adapter = editor == null ? null : editor.getAdapter(QuickFixAdapter.class);
        if (adapter == null || !(editor.getSite().getSelectionProvider().getSelection() instanceof IStructuredSelection selection)) {
            return null;
        }
        Object target = selection.getFirstElement();
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        menu = new Menu(editor.getSite().getShell(), SWT.POP_UP);
        for (IMarker marker : adapter.getMarkers(target)) {
            for (IMarkerResolution resolution : IDE.getMarkerHelpRegistry().getResolutions(marker)) {
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(resolution.getLabel());
                if (resolution instanceof IMarkerResolution2 described) {
                    item.setImage(described.getImage());
                }
                item.addListener(SWT.Selection, e -> resolution.run(marker));
            }
        }
        if (menu.getItemCount() == 0) {
            MenuItem none = new MenuItem(menu, SWT.PUSH);
            none.setText("No quick fixes available");
            none.setEnabled(false);
        }
        menu.setLocation(adapter.getInsertionPoint(target));
        menu.setVisible(true);
        return null;
    }
}
