// Small working replacement of the maker's UI library (wizards), written from its callers.
package io.toro.coder.ui.wizard;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/** A wizard page whose content comes from createPage; focus goes to setFocus whenever it shows. */
public abstract class AbstractCoderWizardPage extends WizardPage {
    private String helpContextId;

    protected AbstractCoderWizardPage(String pageName, String title, String description) {
        super(pageName, title, null);
        setDescription(description);
    }

    protected abstract Composite createPage(Composite parent);

    @Override
    public void createControl(Composite parent) {
        Composite page = createPage(parent);
        setControl(page);
        if (helpContextId != null && PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(page, helpContextId);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            setFocus();
        }
    }

    /** Gives focus to the page's first field; nothing by default. */
    protected void setFocus() {
    }

    /** Empties the page's fields; nothing by default. */
    public void clear() {
    }

    /** Shows the message as the page's error; the page is complete exactly when there is none. */
    public void updateErrorMessage(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    /** Whether the name can name a new file (a Java identifier); if not, shows why. */
    protected boolean isValidFileName(String name) {
        String error = StringUtils.isBlank(name) ? "Name cannot be blank"
                : !SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name) ? String.format("'%s' is not a valid name", name) : null;
        if (error != null) {
            updateErrorMessage(error);
        }
        return error == null;
    }

    /** Whether the folder holds name.extension; if so, shows it as the error. */
    protected boolean isFileExists(IFolder folder, String name, String extension) {
        boolean exists = folder != null && folder.getFile(name + "." + extension).exists();
        if (exists) {
            updateErrorMessage(String.format("'%s' already exists", name + "." + extension));
        }
        return exists;
    }

    public void setHelpContextId(String helpContextId) {
        this.helpContextId = helpContextId;
    }

    protected AbstractCoderWizard getCoderWizard() {
        return (AbstractCoderWizard) getWizard();
    }
}
