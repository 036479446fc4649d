/*
 * Lets the user pick where a new Gloop SOAP API comes from: nothing, an existing .api file, or a
 * WSDL file or URL. createPage builds a two-column grid holding a single-selection source list and
 * a hidden URL/file field. Each selection change stores the source in selectedSource, then updates
 * the description and file filters, shows or hides the field, and revalidates; typing in the field
 * also revalidates. The wizard reads the result through getSelectedSource, getSourceApiFile and
 * getSourceApiUrl.
 */
package io.toro.coder.gloop.apidesign.ui.soap.wizard;

import io.toro.coder.gloop.apidesign.ui.NewGloopApiWizard.Source;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.FileBrowseComposite;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewGloopApiWizardSoapSourcePage extends AbstractCoderWizardPage {

	private FileBrowseComposite fileText;
	private Label fileLbl;
	/**
	 * Set to NONE when the page is built, to the list's selected element on each change, and to
	 * UNKNOWN when the selection becomes empty.
	 */
	private Source selectedSource;

	public NewGloopApiWizardSoapSourcePage() {
		super("SOAP", //$NON-NLS-1$
				"New Gloop SOAP API", //$NON-NLS-1$
				"Select a source"); //$NON-NLS-1$
	}

	@Override
	protected Composite createPage(Composite c) {
		Composite cmp = (Composite) CompositeBuilder.newComposite(c, SWT.NONE).layout(
				GridLayoutFactory.fillDefaults().numColumns(2).create()).build();

		LabelBuilder.newLabel(cmp, "Source:") //$NON-NLS-1$
			.layoutData(GridDataFactory.swtDefaults().hint(50, SWT.DEFAULT).align(SWT.BEGINNING, SWT.TOP).create())
			.build();

		selectedSource = Source.NONE;
		TableViewer sourceListViewer = new TableViewer(cmp, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().align(GridData.FILL, SWT.TOP).grab(true, false).applyTo(sourceListViewer.getTable());
		sourceListViewer.setContentProvider(ArrayContentProvider.getInstance());
		sourceListViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Source source = (Source)element;
				switch(source) {
				case NONE:
					return "None"; //$NON-NLS-1$
				case WSDL_SERVER:
					return "Existing SOAP API (WSDL)"; //$NON-NLS-1$
				case EXISTING_GLOOP_SOAP_API:
					return "Existing Gloop SOAP API"; //$NON-NLS-1$
				default:
					// Only the three sources given as input are listed, so any other value gets no
					// label text.
					return null;
				}
			}
			@Override
			public Image getImage(Object element) {
				Source source = (Source)element;
				switch(source) {
				case NONE:
					return null;
				case WSDL_SERVER:
					return CoderUIPlugin.getImage(Images.XML);
				case EXISTING_GLOOP_SOAP_API:
					return CoderUIPlugin.getImage(Images.GLOOP_SOAP_API);
				default:
					return null;
				}
			}
		});
		sourceListViewer.setInput(new Source[]{Source.NONE, Source.EXISTING_GLOOP_SOAP_API, Source.WSDL_SERVER});
		// The listener is added after this call, so this first NONE selection runs none of the
		// update steps and the field stays hidden.
		sourceListViewer.setSelection(new StructuredSelection(selectedSource = Source.NONE));
		sourceListViewer.addSelectionChangedListener(e -> {
			// An empty selection falls back to UNKNOWN, which takes the default description, hides
			// the field and clears the error.
			selectedSource = Source.UNKNOWN;
			if (!sourceListViewer.getStructuredSelection().isEmpty()) {
				selectedSource = (Source)sourceListViewer.getStructuredSelection().getFirstElement();
			}

			// The description step sets the file filters and hint before the layout step shows the
			// field and validate reads it.
			updateDescription(selectedSource);
			updateLayout(selectedSource);
			validate();
		});

		// Both exclude(true) and hidden, so the label takes no grid cell until updateLayout
		// includes it.
		fileLbl = (Label) LabelBuilder.newLabel(cmp, "URL/file:") //$NON-NLS-1$
				.layoutData(GridDataFactory.swtDefaults().exclude(true).create())
				.visible(false)
				.build();
		fileText = new FileBrowseComposite(cmp, SWT.NONE, getShell());
		fileText.getTextControl().addModifyListener(e -> {
			validate();
		});
		fileText.setVisible(false);
		GridDataFactory.fillDefaults().grab(true, false).exclude(true).applyTo(fileText);

		// Marked complete once here; validate below only calls updateErrorMessage.
		setPageComplete(true);
		return cmp;
	}

	public Source getSelectedSource() {
		return selectedSource;
	}

	/**
	 * Returns the file whenever the field holds a valid file, whatever source is selected, and
	 * null otherwise.
	 */
	public File getSourceApiFile() {
		if (fileText.isValidFile()) {
			return fileText.getFile();
		}
		return null;
	}

	/**
	 * Returns the raw field text only when it is a valid URL, and null otherwise.
	 */
	public String getSourceApiUrl() {
		if (fileText.isValidUrl()) {
			return fileText.getTextControl().getText();
		}
		return null;
	}

	private void updateLayout(Source source) {
		if (source == Source.EXISTING_GLOOP_SOAP_API || source == Source.WSDL_SERVER) {
			GridUtil.include(fileLbl);
			GridUtil.include(fileText);
		} else {
			GridUtil.exclude(fileLbl);
			GridUtil.exclude(fileText);
		}
		((Composite)getControl()).layout();
	}

	private void updateDescription(Source source) {
		// Set message in file text
		String message = ""; //$NON-NLS-1$
		switch(source) {
		case NONE:
			setDescription("Create a new Gloop SOAP API");
			break;
		case WSDL_SERVER:
			setDescription("Create a new SOAP API from an existing WSDL definition");
			message = "Drop or browse an WSDL file, or enter a URL"; //$NON-NLS-1$
			fileText.setExtensionsAndNames(new String[]{"*.wsdl", "Web Service Description Language (*.wsdl)", "*.xml", "XML (*.xml)", "*.*", "All (*.*)"}); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$
			break;
		case EXISTING_GLOOP_SOAP_API:
			setDescription("Create a Gloop SOAP API from an existing file (.api)"); //$NON-NLS-1$
			message = "Drop or browse a .api file"; //$NON-NLS-1$
			fileText.setExtensionsAndNames(new String[]{"*.api", "Gloop SOAP API (*.api)"}); //$NON-NLS-1$ $NON-NLS-2$
			break;
		default:
			setDescription("Select a source");
			break;
		}
		fileText.setMessage(message);
	}

	/**
	 * The .api source accepts only a file, while the WSDL source accepts a file or a URL; any
	 * other source clears the error, so a field left with bad text stops showing an error once
	 * NONE is chosen.
	 */
	private void validate() {
		if (selectedSource == Source.EXISTING_GLOOP_SOAP_API) {
			if (!fileText.isValidFile()) {
				updateErrorMessage("Invalid .api file"); //$NON-NLS-1$
			} else {
				updateErrorMessage(null);
			}
		} else if (selectedSource == Source.WSDL_SERVER) {
			if (!fileText.isValidFileOrUrl()) {
				updateErrorMessage("Invalid URL/file"); //$NON-NLS-1$
			} else {
				updateErrorMessage(null);
			}
		} else {
			updateErrorMessage(null);
		}
	}
}
