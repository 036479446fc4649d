/*
 * Builds the wizard page where the user picks the source for a new Gloop REST API and, for the
 * import sources, a file or URL. Choosing a row in the source list updates the stored source, the
 * page description and file-filter hints, shows or hides the file row, and re-checks input;
 * editing the file text re-checks input too. The wizard reads the result through
 * getSelectedSource, getSourceApiFile and getSourceApiUrl, which depend on fields that createPage
 * sets up.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewGloopApiWizardRestSourcePage extends AbstractCoderWizardPage {

  private FileBrowseComposite fileText;
  private Label fileLbl;
  /**
   * Starts as NONE and becomes UNKNOWN whenever the list selection is cleared.
   */
  private Source selectedSource;

  public NewGloopApiWizardRestSourcePage() {
    super("REST", "New Gloop REST API", "Select a source");
  }

  protected Composite createPage(Composite composite) {
    Composite page = CompositeBuilder.newComposite(composite, SWT.NONE)
        .layout(GridLayoutFactory.fillDefaults().numColumns(2).create()).build();
    LabelBuilder.newLabel(page, "Source:")
        .layoutData(GridDataFactory.swtDefaults().hint(50, -1).align(SWT.BEGINNING, SWT.TOP)
            .create())
        .build();
    selectedSource = Source.NONE;
    TableViewer sourceListViewer =
        new TableViewer(page, SWT.BORDER | SWT.SINGLE);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false)
        .applyTo(sourceListViewer.getTable());
    sourceListViewer.setContentProvider(ArrayContentProvider.getInstance());
    sourceListViewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        switch ((Source) element) {
          case NONE:
            return "None";
          case SWAGGER_SERVER:
            return "Existing Swagger v2.0";
          case OPENAPI_SERVER_V3:
            return "Existing OpenAPI v3.0";
          case EXISTING_GLOOP_REST_API:
            return "Existing Gloop REST API";
        }
        // Values not listed in the switch, such as UNKNOWN, get no text.
        return null;
      }

      @Override
      public Image getImage(Object element) {
        switch ((Source) element) {
          case NONE:
            return null;
          case SWAGGER_SERVER:
            return CoderUIPlugin.getImage(Images.SWAGGER);
          case OPENAPI_SERVER_V3:
            return CoderUIPlugin.getImage(Images.OPENAPI);
          case EXISTING_GLOOP_REST_API:
            return CoderUIPlugin.getImage(Images.GLOOP_REST_API);
        }
        return null;
      }
    });
    // UNKNOWN is never put in the list, so it can only come from an empty selection.
    sourceListViewer.setInput(new Source[] {Source.NONE, Source.EXISTING_GLOOP_REST_API,
        Source.SWAGGER_SERVER, Source.OPENAPI_SERVER_V3});
    // The initial selection is set before the listener is added, so it triggers no description,
    // layout or validation update; the page keeps the constructor's "Select a source" description
    // and a hidden file row until the user picks a row.
    sourceListViewer
        .setSelection(new StructuredSelection(selectedSource = Source.NONE));
    sourceListViewer.addSelectionChangedListener(e -> {
      // The source is recomputed first because all three updates below read it.
      selectedSource = Source.UNKNOWN;
      if (!sourceListViewer.getStructuredSelection().isEmpty()) {
        selectedSource = (Source) sourceListViewer.getStructuredSelection().getFirstElement();
      }
      updateDescription(selectedSource);
      updateLayout(selectedSource);
      validate();
    });

    // The file label and field start hidden and excluded from the grid layout, so they take no
    // space while NONE is selected.
    fileLbl = LabelBuilder.newLabel(page, "URL/file:")
        .layoutData(GridDataFactory.swtDefaults().exclude(true).create()).visible(false).build();
    fileText = new FileBrowseComposite(page, SWT.NONE, getShell());
    // Typing in the file field re-validates against the current source.
    fileText.getTextControl().addModifyListener(e -> validate());
    fileText.setVisible(false);
    GridDataFactory.fillDefaults().grab(true, false).exclude(true).applyTo(fileText);
    // The page counts as complete from the start; validate only changes the error message.
    setPageComplete(true);
    return page;
  }

  public Source getSelectedSource() {
    return selectedSource;
  }

  /**
   * Returns null unless the field holds a valid file, so callers can try this and getSourceApiUrl
   * in turn.
   */
  public File getSourceApiFile() {
    if (fileText.isValidFile()) {
      return fileText.getFile();
    }
    return null;
  }

  /**
   * Returns the raw text only when it is a valid URL, otherwise null.
   */
  public String getSourceApiUrl() {
    if (fileText.isValidUrl()) {
      return fileText.getTextControl().getText();
    }
    return null;
  }

  /**
   * The file row is shown for the three import sources and hidden for any other, then the page is
   * laid out again so the change takes effect.
   */
  private void updateLayout(Source selectedSource) {
    if (selectedSource == Source.EXISTING_GLOOP_REST_API
        || selectedSource == Source.SWAGGER_SERVER
        || selectedSource == Source.OPENAPI_SERVER_V3) {
      GridUtil.include(fileLbl);
      GridUtil.include(fileText);
    } else {
      GridUtil.exclude(fileLbl);
      GridUtil.exclude(fileText);
    }
    ((Composite) getControl()).layout();
  }

  private void updateDescription(Source selectedSource) {
    // Stays empty for NONE and the default case, so those sources set an empty hint.
    String message = "";
    switch (selectedSource) {
      case NONE:
        setDescription("Create a new Gloop REST API");
        break;
      case SWAGGER_SERVER:
        setDescription("Create a new Gloop REST API from an existing Swagger v2.0 definition");
        message = "Drop or browse an Swagger file, or enter a URL";
        // Swagger and OpenAPI share one filter list of alternating pattern and label entries.
        fileText.setExtensionsAndNames(new String[] {"*.json", "JSON (*.json)", "*.yaml",
            "YAML (*.yaml)", "*.swagger", "Swagger (*.swagger)", "*.txt", "Text (*.txt)", "*.*",
            "All (*.*)"});
        break;
      case OPENAPI_SERVER_V3:
        setDescription("Create a new Gloop REST API from an existing OpenAPI v3.0 definition");
        message = "Drop or browse an OpenAPI file, or enter a URL";
        fileText.setExtensionsAndNames(new String[] {"*.json", "JSON (*.json)", "*.yaml",
            "YAML (*.yaml)", "*.swagger", "Swagger (*.swagger)", "*.txt", "Text (*.txt)", "*.*",
            "All (*.*)"});
        break;
      case EXISTING_GLOOP_REST_API:
        setDescription("Create a Gloop REST API from an existing file (.api)");
        message = "Drop or browse a .api file";
        fileText.setExtensionsAndNames(new String[] {"*.api", "Gloop REST API (*.api)"});
        break;
      // UNKNOWN lands here, going back to the constructor's prompt.
      default:
        setDescription("Select a source");
        break;

    }
    fileText.setMessage(message);
  }

  /**
   * A .api source needs a valid file, Swagger and OpenAPI accept a file or a URL, and any other
   * source clears the error message.
   */
  private void validate() {
    if (selectedSource == Source.EXISTING_GLOOP_REST_API) {
      if (!fileText.isValidFile()) {
        updateErrorMessage("Invalid .api file");
        return;
      } else {
        updateErrorMessage(null);
      }
    } else if (selectedSource == Source.SWAGGER_SERVER
        || selectedSource == Source.OPENAPI_SERVER_V3) {
      if (!fileText.isValidFileOrUrl()) {
        updateErrorMessage("Invalid URL/file");
        return;
      } else {
        updateErrorMessage(null);
      }
    } else {
      updateErrorMessage(null);
    }
  }
}
