// Small working replacement of the maker's library: base of the pages choosing where a new file goes
// (a folder inside an instance's code folder) and checking its name.
package io.toro.coder.integrate.ui.resource;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

import java.util.Optional;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public abstract class AbstractNewFileWizardPage extends AbstractCoderWizardPage {

    public AbstractNewFileWizardPage(String pageName, String title, String description) {
        super(pageName, title, description);
    }

    /** The new file's name without extension, or null when the page names no file. */
    public abstract String getFilename();

    public abstract String getFileExtension();

    public abstract Text getLocationText();

    protected abstract Text getNameText();

    @Override
    public AbstractNewFileWizard getCoderWizard() {
        return (AbstractNewFileWizard) super.getCoderWizard();
    }

    /** Lets the user browse for a workspace folder; its full path, or empty when cancelled. */
    protected Optional<String> selectWorkspaceLocation() {
        IResource initial = getLocationText() == null ? null
                : ResourcesPlugin.getWorkspace().getRoot().findMember(getLocationText().getText());
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
                initial == null ? null : initial.getProject(), false, "Select a folder inside a code folder:");
        if (dialog.open() != Window.OK || dialog.getResult() == null || dialog.getResult().length == 0) {
            return Optional.empty();
        }
        return Optional.of(((IPath) dialog.getResult()[0]).toString());
    }

    /** A workspace path to a code folder ("/inst/pkg/code") or below it, in an existing project. */
    protected boolean isValidLocation(String location) {
        if (StringUtils.isBlank(location) || !IPath.ROOT.isValidPath(location)) {
            return false;
        }
        IPath path = IPath.fromPortableString(location).makeAbsolute();
        return path.segmentCount() >= 3
                && ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0)).exists()
                && CoderResourceUtil.isCodeFolder(ResourcesPlugin.getWorkspace().getRoot().getFolder(path.uptoSegment(3)));
    }

    /** The error of the location and file name the page holds, or null when both are fine. */
    protected String validateFile() {
        String location = getLocationText().getText();
        String name = getFilename();
        if (StringUtils.isBlank(location)) {
            return "Location cannot be blank";
        } else if (!isValidLocation(location)) {
            return "Not a valid location, must be inside a code folder";
        } else if (StringUtils.isBlank(name)) {
            return "Name cannot be blank";
        } else if (!SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name)) {
            return String.format("'%s' is not a valid name", name);
        } else if (ResourcesPlugin.getWorkspace().getRoot()
                .getFile(IPath.fromPortableString(location).append(name).addFileExtension(getFileExtension())).exists()) {
            return String.format("'%s' already exists", name + "." + getFileExtension());
        }
        return null;
    }
}
