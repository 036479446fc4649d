// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** A resizable dialog that remembers its bounds in the plug-in's dialog settings. */
public abstract class PersistedDialog extends Dialog {
    protected PersistedDialog(Shell parentShell) {
        super(parentShell);
    }

    protected abstract String getSettingsId();

    protected abstract AbstractUIPlugin getPlugin();

    /** The size used until the user has resized the dialog; null for the computed size. */
    protected Point getDefaultDialogSizeSetting() {
        return null;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        AbstractUIPlugin plugin = getPlugin();
        return plugin == null ? null : DialogSettings.getOrCreateSection(plugin.getDialogSettings(), getSettingsId());
    }

    @Override
    protected Point getInitialSize() {
        IDialogSettings settings = getDialogBoundsSettings();
        Point defaultSize = getDefaultDialogSizeSetting();
        if (defaultSize != null && (settings == null || settings.get("DIALOG_WIDTH") == null)) {
            return defaultSize;
        }
        return super.getInitialSize();
    }
}
