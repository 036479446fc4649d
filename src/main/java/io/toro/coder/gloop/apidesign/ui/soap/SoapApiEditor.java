/*
 * Multi-page editor for a SOAP API that adds a Documentation page and an Operations page to the
 * pages ApiEditor builds. createApiDesignPage builds both pages, wires content assist and the
 * context menu, and creates the validator that writes problem markers. makeApiObservable links
 * model documentation changes back to the text, while edits in the text go to the model as
 * undoable property changes. When the input is reloaded, handleEditorInputChanged points the
 * viewer, previewer, validator and text at the new model; when the file only moves, it updates
 * just the marker file. pageChange keeps the Operations key context active only while that page is
 * shown.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.dependency.DependencyResolver;
import io.toro.coder.gloop.apidesign.core.ApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ApiEditor;
import io.toro.coder.gloop.apidesign.ui.ApiPreviewer;
import io.toro.coder.gloop.apidesign.ui.GloopApiDesignUIConstants;
import io.toro.coder.gloop.apidesign.ui.help.GloopApiHelpContexts;
import io.toro.coder.gloop.apidesign.ui.help.GloopSoapApiHelpContextProvider;
import io.toro.coder.gloop.apidesign.ui.soap.contentassist.SoapApiViewerContentAssistControlAdapter;
import io.toro.coder.gloop.apidesign.ui.soap.contentassist.SoapOperationContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.soap.validation.SoapApiProblemMarkerValidationAdapter;
import io.toro.coder.gloop.apidesign.ui.soap.validation.SoapApiValidator;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.ui.contentassist.ContentAssistAdapter;
import io.toro.coder.ui.control.MenuFilter;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.gloop.api.soap.SoapApi;

import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.menus.IMenuService;

public class SoapApiEditor extends ApiEditor<SoapApi> {
  /** Source, Documentation, Operations, Security and Preview are added in this order. */
  private static final int OPERATIONS_PAGE_INDEX = 2;
  /** The help of each page by index; the Operations page's follows its selection. */
  private static final String[] PAGE_HELP_CONTEXTS = {null, null, null, GloopApiHelpContexts.API_EDITOR_SECURITY_PAGE,
      GloopApiHelpContexts.SOAP_API_EDITOR_PREVIEW_PAGE};
  /**
   * Null until createApiDesignPage runs, which is why handleEditorInputChanged checks it.
   */
  private SoapOperationViewer soapOperationViewer;

  private Text documentationTxt;

  /**
   * Non-null exactly while the Operations page is selected; pageChange uses this to avoid
   * activating or deactivating twice.
   */
  private IContextActivation operationsContext;

  /**
   * Created in createApiDesignPage; dispose and handleEditorInputChanged check it for null.
   */
  private SoapApiValidator modelValidator;

  /**
   * Created together with modelValidator, so dispose only checks the validator before disposing
   * it.
   */
  private SoapApiProblemMarkerValidationAdapter problemMarkerAdapter;

  @Override
  public void setFocus() {
    // Only the Operations page receives focus here; other pages get no call.
    if (getSelectedPage() instanceof SoapOperationViewer) {
      SoapOperationViewer viewer = (SoapOperationViewer) getSelectedPage();
      viewer.setFocus();
    }
  }

  @Override
  protected void pageChange(int newPageIndex) {
    super.pageChange(newPageIndex);
    // The SOAP copy, cut and paste handlers are active only while the Operations page is shown, so
    // the other pages' text keeps its own.
    IContextService contextService = getSite().getService(IContextService.class);
    // Leaving the Operations page drops the context; arriving on it activates one, and moves
    // between other pages change nothing.
    if (getSelectedPage() != soapOperationViewer && operationsContext != null) {
      contextService.deactivateContext(operationsContext);
      operationsContext = null;
    } else if (getSelectedPage() == soapOperationViewer && operationsContext == null) {
      operationsContext = contextService.activateContext(GloopApiDesignUIConstants.ID_IN_API_CONTEXT);
    }
  }

  @Override
  public <A> A getAdapter(Class<A> adapter) {
    // The copy and paste handlers work through the viewer.
    if (adapter == SoapOperationViewer.class) {
      return adapter.cast(soapOperationViewer);
    } else if (adapter == IContextProvider.class) {
      // The Operations page's help follows its selection; every other page has its own.
      return adapter.cast(getActivePage() == OPERATIONS_PAGE_INDEX ? new GloopSoapApiHelpContextProvider(soapOperationViewer.getViewer())
          : getPageHelp(PAGE_HELP_CONTEXTS, GloopApiHelpContexts.SOAP_API_EDITOR));
    }
    return super.getAdapter(adapter);
  }

  @Override
  protected SoapApi makeDefaultApi() {
    return new SoapApi();
  }

  @Override
  protected void createApiDesignPage() {
    // The Documentation page has to be added before Operations so that Operations lands at
    // OPERATIONS_PAGE_INDEX.
    createDocumentationPage();

    // construct a viewer
    this.soapOperationViewer=
        new SoapOperationViewer(getContainer(), getApiFile(), getSite().getService(IMenuService
            .class));
    // The editor serves as the viewer's undo manager, so operation edits share the editor's undo
    // history.
    soapOperationViewer.setUndoManager(this);
    soapOperationViewer.setGloopResolver(getGloopResolver());
    soapOperationViewer.setSoapApiObservable((SoapApiObservable) apiObservable);
    // Table selection changes are forwarded to the editor's selectionChanged.
    soapOperationViewer.getViewer().addSelectionChangedListener(this::selectionChanged);

    // auto complete
    SoapApiViewerContentAssistControlAdapter controlAdapter =
        new SoapApiViewerContentAssistControlAdapter(soapOperationViewer.getViewer());
    // Content assist on the operations table opens on '.', with one proposal provider fed by the
    // metadata cache and the project name.
    new ContentAssistAdapter(soapOperationViewer.getViewer().getTable(), this, controlAdapter,
        ImmutableSet.of(new SoapOperationContentProposalProvider(
                soapOperationViewer.getViewer(),
                getSite().getService(GloopResourceMetadataCache.class),
                getApiFile().getProject().getName(),
                0)),
        KeyStroke.getInstance('.'));

    MenuManager menuManager = soapOperationViewer.createMenu(new GroupMarker("soapApiViewer.edit"));
    getSite().registerContextMenu(menuManager, this);
    // These contribution IDs are passed to MenuFilter for the operations context menu.
    MenuFilter.filter(menuManager, "ValidationAction",
        "org.eclipse.debug.ui.contextualLaunch.run.submenu",
        "org.eclipse.debug.ui.contextualLaunch.debug.submenu"
    );
    setPageText(addPage(soapOperationViewer), "Operations");

    // Made before ApiEditor.createPages asks getModelValidator() to join the title feedback.
    modelValidator = new SoapApiValidator(new DependencyResolver(), getGloopResolver());
    // The marker adapter is kept in a field so dispose can release it and file moves can re-point
    // it.
    modelValidator.addValidationCycleListener(problemMarkerAdapter = new SoapApiProblemMarkerValidationAdapter(getApiFile()));
    // The input is set last, after the marker listener is attached.
    modelValidator.setInput((SoapApiObservable) apiObservable);
  }

  @Override
  protected ModelValidator getModelValidator() {
    return modelValidator;
  }

  @Override
  public void dispose() {
    if (modelValidator != null) {
      // Detaching the input comes before disposing the marker adapter that listens to it.
      modelValidator.setInput(null);
      problemMarkerAdapter.dispose();
    }
    super.dispose();
  }

  @Override
  protected ApiObservable<SoapApi> makeApiObservable(SoapApi api) {
    SoapApiObservable soapApi = SoapApiObservableFactory.make(getGloopResolver(), api);

    // Model changes to documentation, such as undo or redo, refresh the text page.
    soapApi.addModelPropertyChangeListener("documentation", (ModelPropertyChangeEvent e) -> {
      updateDocumentationText();
    });
    return soapApi;
  }

  @Override
  protected ApiPreviewer makePreviewer(Composite composite) {
    SoapPreviewer apiPreviewer = new SoapPreviewer(this, getContainer(), getApiFile().getFullPath(),
        (SoapApiObservable) apiObservable);
    // Called once so the preview shows the API's current content straight away.
    apiPreviewer.apiChanged();
    return apiPreviewer;
  }

  @Override
  protected void handleEditorInputChanged(IEditorInput input, IDocument document, boolean moved) {
    super.handleEditorInputChanged(input, document, moved);

    // A reload brings a new model object, so every consumer is re-pointed; a move keeps the model
    // and only the marker file changes.
    if (!moved) {
      if (previewViewer instanceof SoapPreviewer) {
        ((SoapPreviewer) previewViewer).setSoapApi((SoapApiObservable) apiObservable);
      }
      if (soapOperationViewer != null) {
        soapOperationViewer.setSoapApiObservable((SoapApiObservable) apiObservable);
      }
      if (modelValidator != null) {
        modelValidator.setInput((SoapApiObservable) apiObservable);
      }
      if (documentationTxt != null) {
        // Null documentation is shown as an empty string.
        documentationTxt.setText(api.getDocumentation() == null ? "" : api.getDocumentation());
      }
    } else if (problemMarkerAdapter != null) {
      problemMarkerAdapter.setFile(getApiFile());
    }
  }

  private void createDocumentationPage() {
    Composite documentationPage = (Composite) CompositeBuilder.newComposite(getContainer(), SWT.NONE)
        .layout(GridLayoutFactory.swtDefaults().margins(0, 0).create())
        .layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
        .build();

    documentationTxt = (Text) TextBuilder.newText(documentationPage, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL)
        .text(api.getDocumentation() == null ? "" : api.getDocumentation())
        .modifyDelayedListener(e -> {
          // Comparing against nullToEmpty keeps equal values from becoming undo steps, e.g. null
          // documentation and empty text make no operation; this also stops text set from the
          // model echoing back as an edit.
          if (!Objects.equal(Strings.nullToEmpty(api.getDocumentation()), documentationTxt.getText())) {
            execute(GloopOperationFactory.createSetProperty(apiObservable, "documentation", documentationTxt.getText()));
          }
        })
        .layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
        .build();

    setPageText(addPage(documentationPage), "Documentation");
  }

  private void updateDocumentationText() {
    if (documentationTxt != null &&
        !Objects.equal(api.getDocumentation(), documentationTxt.getText())) {
      documentationTxt.setText(api.getDocumentation() == null ? "" : api.getDocumentation());
    }
  }
}
