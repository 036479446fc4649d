// Small working replacement of the maker's library: the location and name page of the new service and
// new model wizards.
package io.toro.coder.gloop.ui.wizard;

import io.toro.coder.integrate.ui.resource.AbstractNewFileWizardPage;

import java.util.function.Function;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewGloopFileWizardPage extends AbstractNewFileWizardPage {

    private final String fileExtension;
    private Text locationText;
    private Text nameText;
    /** An extra check of the location, e.g. "only this instance"; returns an error or null. */
    private Function<String, String> locationCheck = location -> null;

    public NewGloopFileWizardPage(String fileExtension, String title, String description) {
        super(fileExtension + "File", title, description);
        this.fileExtension = fileExtension;
    }

    public void setLocationCheck(Function<String, String> locationCheck) {
        this.locationCheck = locationCheck;
    }

    @Override
    protected Composite createPage(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(page);
        new Label(page, SWT.NONE).setText("Location:");
        locationText = new Text(page, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(locationText);
        Button browse = new Button(page, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> selectWorkspaceLocation().ifPresent(locationText::setText));
        new Label(page, SWT.NONE).setText("Name:");
        nameText = new Text(page, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(nameText);
        getCoderWizard().getSelectedFolder().ifPresent(folder -> locationText.setText(folder.getFullPath().toString()));
        locationText.addModifyListener(e -> validate());
        nameText.addModifyListener(e -> validate());
        validate();
        // No error is shown before the user types.
        setErrorMessage(null);
        return page;
    }

    @Override
    protected void setFocus() {
        nameText.setFocus();
    }

    private void validate() {
        String error = validateFile();
        updateErrorMessage(error != null ? error : locationCheck.apply(getLocation()));
    }

    public String getLocation() {
        return locationText.getText().trim();
    }

    @Override
    public String getFilename() {
        return nameText == null ? null : nameText.getText().trim();
    }

    @Override
    public String getFileExtension() {
        return fileExtension;
    }

    @Override
    public Text getLocationText() {
        return locationText;
    }

    @Override
    protected Text getNameText() {
        return nameText;
    }
}
