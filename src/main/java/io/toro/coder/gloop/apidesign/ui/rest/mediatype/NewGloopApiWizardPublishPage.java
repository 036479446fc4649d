/*
 * Collects the name and the kind (REST or SOAP) of a new Gloop API. The page shows a name field
 * and a two-entry list, and starts with REST selected. A change to the list stores the choice in
 * selectedSource and updates the page description to match. Edits to the name and changes to the
 * list both rerun validate. validate clears the error message only when the name is valid and no
 * "api" file of that name exists in targetFolder. The wizard reads the results through getFileName
 * and getSelectedSource.
 */
package io.toro.coder.gloop.apidesign.ui.rest.mediatype;

import io.toro.coder.gloop.apidesign.ui.NewGloopApiWizard.Source;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.UpDownFocusKeyListener;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewGloopApiWizardPublishPage extends AbstractCoderWizardPage {

    private Text fileNameText;
    private IFolder targetFolder;
    /**
     * Holds the current list choice. It starts as NEW_GLOOP_REST_API when the page is built, and
     * becomes UNKNOWN when the list has no selection.
     */
    private Source selectedSource;

    public NewGloopApiWizardPublishPage() {
        super("Publish", "New Gloop API", "Create a new REST API");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Composite createPage(Composite parent) {
        Composite container = (Composite) CompositeBuilder.newComposite(parent).build();
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(container);

        LabelBuilder.newLabel(container).text("Name:").layoutData(GridDataFactory.swtDefaults().create()).build();
        fileNameText = (Text) TextBuilder.newText(container).layoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create()).build();
        fileNameText.addModifyListener(e -> validate());

        Label sourceLabel = (Label) LabelBuilder.newLabel(container, "Type:").build();
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).applyTo(sourceLabel);
        TableViewer sourceListViewer = new TableViewer(container, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(sourceListViewer.getTable());
        sourceListViewer.setContentProvider(ArrayContentProvider.getInstance());
        sourceListViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // The list input holds only the REST and SOAP values, so the null text in the
                // default branch is not reached from this page's own input.
                switch ((Source) element) {
                    case NEW_GLOOP_SOAP_API: {
                        return "New SOAP API";
                    }
                    case NEW_GLOOP_REST_API: {
                        return "New REST API";
                    }
                    default: {
                        return null;
                    }
                }
            }

            @Override
            public Image getImage(Object element) {
                switch ((Source) element) {
                    case NEW_GLOOP_SOAP_API: {
                        return CoderUIPlugin.getImage(Images.GLOOP_SOAP_API);
                    }
                    case NEW_GLOOP_REST_API: {
                        return CoderUIPlugin.getImage(Images.GLOOP_REST_API);
                    }
                    default: {
                        return null;
                    }
                }
            }
        });
        sourceListViewer.setInput(new Source[] {Source.NEW_GLOOP_REST_API, Source.NEW_GLOOP_SOAP_API});
        // The field is assigned inside the selection call so the stored value and the visible
        // selection start the same. The listener is added afterwards, so this first selection does
        // not run updateDescription; the description set in the constructor already matches REST.
        sourceListViewer.setSelection(new StructuredSelection(selectedSource = Source.NEW_GLOOP_REST_API));

        sourceListViewer.addSelectionChangedListener(e -> {
            // An emptied selection falls back to UNKNOWN. For UNKNOWN, updateDescription changes
            // nothing and leaves the previous description in place.
            selectedSource = Source.UNKNOWN;
            if (!sourceListViewer.getStructuredSelection().isEmpty()) {
                selectedSource = (Source) sourceListViewer.getStructuredSelection().getFirstElement();
            }
            updateDescription(selectedSource);
            validate();
        });
        // Attaches a key listener built with the source table, linking keys pressed in the name
        // field to the type list.
        fileNameText.addKeyListener(new UpDownFocusKeyListener(sourceListViewer.getTable()));

        fileNameText.setFocus();
        // Runs one check at creation time, before the user types anything.
        validate();

        return container;
    }

    /**
     * validate uses whatever folder is stored here when it runs, so this setter decides which
     * folder the existence check looks in.
     */
    public void setTargetFolder(IFolder targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getFileName() {
        return fileNameText.getText();
    }

    public Source getSelectedSource() {
        return selectedSource;
    }

    /**
     * Only the two known sources change the description; any other value leaves it as it is.
     */
    private void updateDescription(Source source) {
        switch (source) {
            case NEW_GLOOP_SOAP_API: {
                setDescription("Create a new SOAP API");
                break;
            }
            case NEW_GLOOP_REST_API: {
                setDescription("Create a new REST API");
                break;
            }
            default: {
                break;
            }
        }
    }

    private void validate() {
        String fileName = getFileName();
        if (isValidFileName(fileName) && (!isFileExists(targetFolder, fileName, "api"))) {
            updateErrorMessage(null);
        }
    }
}
