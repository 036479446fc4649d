/*
 * Builds the first page of the new Gloop API wizard, where the user picks a workspace location and
 * whether the API consumes or publishes. The location can come from three places: the folder
 * already selected in the wizard, the Browse dialog, or typing. Typing updates only the location
 * string. The other two sources also set folder. Pressing Up or Down in the location field flips
 * the Consume/Publish radio pair. Each location change reruns validate, which sets or clears the
 * error message.
 */
package io.toro.coder.gloop.apidesign.ui.rest.mediatype;

import io.toro.coder.integrate.ui.resource.AbstractNewFileWizardPage;
import io.toro.coder.ui.control.UpDownText;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.util.ISelectionListener;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewGloopApiWizardTypePage extends AbstractNewFileWizardPage {

	public enum Type {
		CONSUME, PUBLISH, 
	};
	private Button consumeButton;
	private Button publishButton;
	private Text locationText;
	private String location;
	private IFolder folder;
	
	public NewGloopApiWizardTypePage() {
		super("", "Consume or publish an API", "Select the type of the new Gloop API");
		// The page starts incomplete and is marked complete only at the end of createPage, once
		// all controls exist.
		setPageComplete(false);
	}

	@Override
	protected Composite createPage(Composite parent) {
		Composite container = (Composite)CompositeBuilder.newComposite(parent).build();
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(container);

		UpDownText upDownLocationTxt = new UpDownText(container, "Location:", "Pressing Up or Down arrows while editing the location changes the type", false);
	    locationText = (Text)upDownLocationTxt.getControl();
	    // Copies the typed text into location on every edit, so getLocation follows what is typed
	    // even when folder is not updated.
	    locationText.addModifyListener(e -> {location = locationText.getText(); validate();});
	    
	    // One handler serves both keys because there are only two options, so either direction
	    // means a toggle. If neither button is selected, nothing changes.
	    Consumer<KeyEvent> upDownListener = e -> {
	    	if (consumeButton.getSelection()) {
	    		consumeButton.setSelection(false);
	    		publishButton.setSelection(true);
	    	} else if (publishButton.getSelection()) {
	    		publishButton.setSelection(false);
	    		consumeButton.setSelection(true);
	    	}
	    };
	    upDownLocationTxt.addUpListener(upDownListener);
	    upDownLocationTxt.addDownListener(upDownListener);
	    
	    Button locationBtn = (Button) ButtonBuilder.newButton(container, SWT.PUSH).text("Browse...").build();
	    locationBtn.addSelectionListener((ISelectionListener) e -> {
	    	selectWorkspaceLocation().ifPresent(location -> {
	    		this.location = location;
	    		// Resolves the chosen path against the workspace root so getFolder returns the
	    		// matching resource.
	    		this.folder = (IFolder) ResourcesPlugin.getWorkspace().getRoot().findMember(location);
	    		locationText.setText(location);
	    		validate();
	    	});
	    });
	    

	    // setText fires the modify listener, which copies the text into location again and runs
	    // validate. This happens before the radio buttons exist, which validate does not touch.
	    getCoderWizard().getSelectedFolder().ifPresent(folder -> {
	    	this.folder = folder;
    		this.location = folder.getFullPath().toString();
    		locationText.setText(location);
    		
	    });
	    
	    
		Label typeLabel = (Label)LabelBuilder.newLabel(container, "Type:").build();
		GridDataFactory.swtDefaults().indent(0, 7).align(SWT.FILL, SWT.TOP).applyTo(typeLabel);
		Composite buttonTypeComposite = (Composite)CompositeBuilder.newComposite(container).build();
		buttonTypeComposite.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().span(2, 1).indent(-7, 0).applyTo(buttonTypeComposite);

		// Consume is selected by default. The ampersand in each label marks its keyboard mnemonic.
		consumeButton = (Button) ButtonBuilder.newButton(buttonTypeComposite, SWT.RADIO, "&Consume").selected(true).build();
		publishButton = (Button) ButtonBuilder.newButton(buttonTypeComposite, SWT.RADIO, "&Publish").build();
		
		setPageComplete(true);
		validate();
		return container;
	}
	
    @Override
    protected void setFocus() {
    	locationText.setFocus();
    }
    
	public IFolder getFolder() {
		return folder;
	}

	/**
	 * Returns null only when neither radio button is selected.
	 */
	public Type getApiType() {
		if (consumeButton.getSelection()) {
			return Type.CONSUME;
		} else if (publishButton.getSelection()) {
			return Type.PUBLISH;
		}
		return null;
	}
	
	private void validate() {
        if (StringUtils.isBlank(locationText.getText())) {
            updateErrorMessage("Location cannot be blank");
        } else if (!isValidLocation(this.location)) {
            updateErrorMessage("Not a valid location, must be inside a code folder");
        } else {
            updateErrorMessage(null);
        }
	}

	public String getLocation() {
		return this.location;
	}
	
	/**
	 * This page asks for no file name, extension or name field, so these overrides return null.
	 */
	@Override
	public String getFilename() {
		return null;
	}

	@Override
	public String getFileExtension() {
		return null;
	}

	@Override
	public Text getLocationText() {
		return this.locationText;
	}

	@Override
	protected Text getNameText() {
		return null;
	}
}
