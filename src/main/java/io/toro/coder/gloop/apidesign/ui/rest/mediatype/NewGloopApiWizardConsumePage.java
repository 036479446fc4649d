/*
 * Shows a wizard page where the user enters an API definition as a URL or file path and picks its
 * format from a single-selection table. The `selectedSource` field is shared by the table
 * listener, the text listener and `validate`. Choosing a row updates the page description, the
 * browse filters and the hint, then re-validates. Typing re-validates and, once the text is a
 * valid file or URL, may switch the row to a format whose keywords match the text. The wizard
 * reads the results through the public getters, which depend on fields that `createPage` assigns.
 */
package io.toro.coder.gloop.apidesign.ui.rest.mediatype;

import io.toro.coder.gloop.apidesign.ui.NewGloopApiWizard;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.FileBrowseComposite;
import io.toro.coder.ui.control.UpDownFocusKeyListener;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

import java.io.File;
import java.util.EnumSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewGloopApiWizardConsumePage extends AbstractCoderWizardPage
{
    /**
     * Check box whose state `isLogging` returns as the flag for whether generated services send
     * documents to the tracker.
     */
    private Button trackButton;

    private FileBrowseComposite sourceUrlText;
    private TableViewer sourceListViewer;
    /**
     * Holds the format for the current table selection, or `UNKNOWN` when the selection is empty,
     * which `validate` reports as an error.
     */
    private NewGloopApiWizard.Source selectedSource;

    public NewGloopApiWizardConsumePage()
    {
        super("Consume", "New Gloop API", "Select source");
    }

    @Override
    protected Composite createPage(Composite parent)
    {
        Composite content;
        content = CompositeBuilder.newComposite(parent, SWT.NONE).layout(GridLayoutFactory.fillDefaults().numColumns(2).create()).build();

        LabelBuilder.newLabel(content, "URL/File:");

        sourceUrlText = new FileBrowseComposite(content, SWT.NONE, getShell());
        sourceUrlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Each text edit calls `validate(true)`, the only path that runs keyword-based format
        // detection.
        sourceUrlText.getTextControl().addModifyListener(e -> validate(true));

        Label sourceLabel = LabelBuilder.newLabel(content, "Source:").build();
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).applyTo(sourceLabel);

        sourceListViewer = new TableViewer(content, SWT.SINGLE | SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(sourceListViewer.getTable());
        sourceListViewer.setContentProvider(ArrayContentProvider.getInstance());
        sourceListViewer.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                switch ((NewGloopApiWizard.Source) element)
                {
                    case SWAGGER_CLIENT:
                        return "Swagger v2.0";
                    case OPENAPI_CLIENT_V3:
                        return "OpenAPI v3.0";
                    case WSDL_CLIENT:
                        return "WSDL/Web Service";
                    case WADL_CLIENT:
                        return "WADL";
                    case RAML_CLIENT:
                        return "RAML";
                    case POSTMAN_CLIENT:
                        return "Postman Collection v2.1";
                }
                // Reached for any constant not listed above, such as `UNKNOWN`, which is never put
                // in the table input.
                return null;
            }

            @Override
            public Image getImage(Object element)
            {
                switch ((NewGloopApiWizard.Source) element)
                {
                    case SWAGGER_CLIENT:
                        return CoderUIPlugin.getImage(Images.SWAGGER);
                    case OPENAPI_CLIENT_V3:
                        return CoderUIPlugin.getImage(Images.OPENAPI);
                    case WSDL_CLIENT:
                        return CoderUIPlugin.getImage(Images.XML);
                    case WADL_CLIENT:
                        return CoderUIPlugin.getImage(Images.XML);
                    case RAML_CLIENT:
                        return CoderUIPlugin.getImage(Images.RAML);
                    case POSTMAN_CLIENT:
                        return CoderUIPlugin.getImage(Images.POSTMAN);
                }
                return null;
            }
        });
        // `EnumSet.toArray` returns the constants in their declaration order in the `Source` enum,
        // not the argument order, so the table rows follow the enum.
        sourceListViewer.setInput(EnumSet.of(
                NewGloopApiWizard.Source.SWAGGER_CLIENT,
                NewGloopApiWizard.Source.OPENAPI_CLIENT_V3,
                NewGloopApiWizard.Source.WSDL_CLIENT,
                NewGloopApiWizard.Source.WADL_CLIENT,
                NewGloopApiWizard.Source.RAML_CLIENT,
                NewGloopApiWizard.Source.POSTMAN_CLIENT
        ).toArray());
        // Assigns `selectedSource` inside the call, and no selection listener is registered yet,
        // so this first selection does not run the description or layout updates.
        sourceListViewer.setSelection(new StructuredSelection(selectedSource = NewGloopApiWizard.Source.SWAGGER_CLIENT));
        // An empty selection maps to `UNKNOWN`, so the description becomes "Select a source" and
        // `validate` shows the matching error.
        sourceListViewer.addSelectionChangedListener(e ->
        {
            selectedSource = NewGloopApiWizard.Source.UNKNOWN;
            if(!sourceListViewer.getStructuredSelection().isEmpty())
            {
                selectedSource = (NewGloopApiWizard.Source) sourceListViewer.getStructuredSelection().getFirstElement();
            }

            updateDescription(selectedSource);
            updateLayout(selectedSource);
            // Passes `false` so that a selection change never starts keyword detection, which in
            // turn could change the selection again.
            validate(false);
        });
        sourceUrlText.getTextControl().addKeyListener(new UpDownFocusKeyListener(sourceListViewer.getTable()));

        LabelBuilder.newLabel(content, "Log requests to Tracker:");
        trackButton = ButtonBuilder.newButton(content, SWT.CHECK, "").build();
        trackButton.setToolTipText("Should the generated services send documents to tracker");

        // Sets the same default as the initial table selection, then applies its filters and hint.
        // The description keeps the constructor's "Select source" until the selection changes.
        selectedSource = NewGloopApiWizard.Source.SWAGGER_CLIENT;
        updateLayout(selectedSource);
        validate(false);
        // Forces the page to start incomplete regardless of what `validate` found.
        setPageComplete(false);
        return content;
    }

    public boolean isLogging()
    {
        return trackButton.getSelection();
    }

    /**
     * Returns null unless the text names a valid file. `getSourceApiUrl` applies the same rule to
     * URLs.
     */
    public File getSourceApiFile()
    {
        if(sourceUrlText.isValidFile())
        {
            return sourceUrlText.getFile();
        }
        return null;
    }

    public NewGloopApiWizard.Source getSelectedSource()
    {
        return this.selectedSource;
    }

    public String getSourceApiUrl()
    {
        if(sourceUrlText.isValidUrl())
        {
            return sourceUrlText.getTextControl().getText();
        }
        return null;
    }

    /**
     * Checks run in priority order, so a missing source is reported before bad text. Detection
     * runs only for text edits whose text is already a valid file or URL.
     */
    private void validate(boolean fromText)
    {
        if(selectedSource == NewGloopApiWizard.Source.UNKNOWN)
        {
            updateErrorMessage("Select a source");
        }
        else if(!sourceUrlText.isValidFileOrUrl())
        {
            updateErrorMessage("Invalid URL/file");
        }
        else
        {
            updateErrorMessage(null);

            if(fromText)
            {
                // Select the source type that matches keywords in the entered text
                NewGloopApiWizard.Source foundSource = NewGloopApiWizard.findSourceWithKeywords(sourceUrlText.getText());

                // A null result means no keyword matched. Skipping an unchanged source avoids a
                // redundant selection event.
                if(foundSource != null && foundSource != selectedSource)
                {
                    // Example: `SWAGGER_CLIENT` is selected and the typed text matches the
                    // keywords of `POSTMAN_CLIENT`. This line selects that row, which fires the
                    // table listener: it updates the description and filters, then calls
                    // `validate(false)`, which ends the chain.
                    sourceListViewer.setSelection(new StructuredSelection(selectedSource = foundSource));
                }
            }
        }
    }


    /**
     * Branches on the `selectedSource` field, not on the parameter. Both callers pass that field,
     * so the two agree. For `UNKNOWN` no branch matches, the hint is cleared and the previous
     * filters stay.
     */
    private void updateLayout(NewGloopApiWizard.Source source)
    {
        String message = null;

        if(selectedSource == NewGloopApiWizard.Source.WSDL_CLIENT)
        {
            message = "Drop or browse a WSDL file, or enter a URL";
            // The array alternates filter pattern and display name, giving one pair per filter
            // entry.
            sourceUrlText.setExtensionsAndNames(new String[] { "*.wsdl", "Web Service Description Language (*.wsdl)", "*.xml", "XML (*.xml)", "*.txt", "Text (*.txt)", "*.*", "All (*.*)" });
        }
        else if(selectedSource == NewGloopApiWizard.Source.WADL_CLIENT)
        {
            message = "Drop or browse a WADL file, or enter a URL";
            sourceUrlText.setExtensionsAndNames(new String[] { "*.wadl", "Web Application Description Language (*.wadl)", "*.xml", "XML (*.xml)", "*.txt", "Text (*.txt)", "*.*", "All (*.*)" });
        }
        else if(selectedSource == NewGloopApiWizard.Source.SWAGGER_CLIENT)
        {
            message = "Drop or browse a Swagger file, or enter a URL";
            sourceUrlText.setExtensionsAndNames(new String[] { "*.json", "JSON (*.json)", "*.yaml", "YAML (*.yaml)", "*.swagger", "Swagger (*.swagger)", "*.txt", "Text (*.txt)","*.*", "All (*.*)" });
        }
        else if(selectedSource == NewGloopApiWizard.Source.OPENAPI_CLIENT_V3)
        {
            message = "Drop or browse an OpenAPI file, or enter a URL";
            // Uses the same JSON, YAML, Swagger and text filters as the Swagger branch.
            sourceUrlText.setExtensionsAndNames(new String[] { "*.json", "JSON (*.json)", "*.yaml", "YAML (*.yaml)", "*.swagger", "Swagger (*.swagger)", "*.txt", "Text (*.txt)","*.*", "All (*.*)" });
        }
        else if(selectedSource == NewGloopApiWizard.Source.RAML_CLIENT)
        {
            message = "Drop or browse a RAML file, or enter a URL";
            sourceUrlText.setExtensionsAndNames(new String[] { "*.raml", "RESTful API Modeling Language (*.raml)", "*.rml", "RAML (*.rml)", "*.json", "JSON (*.json)", "*.txt", "Text (*.txt)","*.*", "All (*.*)" });
        }
        else if(selectedSource == NewGloopApiWizard.Source.POSTMAN_CLIENT)
        {
            message = "Drop or browse a Postman file, or enter a URL";
            sourceUrlText.setExtensionsAndNames(new String[] { "*.json", "JSON (*.json)","*.*", "All (*.*)" });
        }

        sourceUrlText.setMessage(message);
        // Refreshes the completion state and then the wizard buttons after a layout change. This
        // needs `getContainer()` to be available when `createPage` runs.
        setPageComplete(isPageComplete());
        getContainer().updateButtons();
    }

    /**
     * Sets the page subtitle from the given source. The default branch covers `UNKNOWN`.
     */
    private void updateDescription(NewGloopApiWizard.Source source)
    {
        switch (source)
        {
            case SWAGGER_CLIENT:
                setDescription("Generate Gloop services that consume web services defined in a Swagger file");
                break;
            case OPENAPI_CLIENT_V3:
                setDescription("Generate Gloop services that consume web services defined in an OpenAPI file");
                break;
            case WSDL_CLIENT:
                setDescription("Generate Gloop services that consume web services defined in a WSDL");
                break;
            case WADL_CLIENT:
                setDescription("Generate Gloop services that consume web services defined in a WADL");
                break;
            case RAML_CLIENT:
                setDescription("Generate Gloop services that consume web services defined in a RAML file");
                break;
            case POSTMAN_CLIENT:
                setDescription("Generate Gloop services that consume web services defined in a Postman file");
                break;
            default:
                setDescription("Select a source");
                break;
        }
    }
}
