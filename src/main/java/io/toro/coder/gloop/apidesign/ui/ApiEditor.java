/*
 * Base editor for .api files that parses the file's document into a typed Api and shows it on
 * source, design, security and preview pages. init rejects bad inputs, loads the document and
 * calls setupApi, which unmarshalls the content and wraps it in an observable that subclasses
 * supply along with the default api, design page and previewer. Each change on the observable
 * restarts a 200 ms background job that re-marshalls the api into the document and the read-only
 * source viewer on the UI thread. Before saving, the document is synced to the api. The title
 * image and tooltip show validator errors or the api's enabled state.
 */
package io.toro.coder.gloop.apidesign.ui;

import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.core.databind.model.validation.ValidationCycleListener;
import io.toro.coder.gloop.apidesign.core.ApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.help.provider.AbstractStructuredSelectionContextProvider;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.job.MutexSchedulingRule;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.DefaultPropertySheetPage;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.editor.AbstractCoderMultipageEditor;
import io.toro.coder.ui.util.OverlayImageDescriptor;
import io.toro.gloop.api.Api;
import io.toro.gloop.resolver.GloopResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableEditor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ApiEditor<T extends Api> extends AbstractCoderMultipageEditor implements IPersistableEditor {
    private static final Logger logger = LoggerFactory.getLogger(ApiEditor.class);

    public static final String ENABLED_TOOLTIP = "Enable or disable the API, "
        + "a disabled API cannot be invoked, nor will a REST API show in the API Explorer";
    public static final String EXTENSION = "api";

    private static final String KEY_ACTIVE_PAGE = "activePage";

    /**
     * The source page is added first in createPages, so it sits at index 0.
     */
    protected static final int SOURCE_PAGE_INDEX = 0;
    /**
     * Used as the active page when no memento was restored.
     */
    protected static final int DESIGN_PAGE_INDEX = 2;

    protected T api;
    protected ApiObservable<T> apiObservable;
    protected SourceViewer sourceViewer;
    protected ApiPreviewer previewViewer;
    /**
     * Set by restoreState and read only through getStoredActivePage when pages are created; null
     * means the default page is used.
     */
    protected IMemento memento;

    private IDocument document;
    private UpdateDocumentJob updateDocumentJob;
    /**
     * Shared as the scheduling rule by every UpdateDocumentJob this editor creates.
     */
    private ISchedulingRule updateDocumentRule = new MutexSchedulingRule(this);
    /**
     * Registered on each new observable in setupApi under the "changed" property; every event
     * restarts the delayed document update.
     */
    private ModelPropertyChangeListener modelChangeListener = (e) -> scheduleDocumentUpdate();
    private IFile apiFile;
    private CoderGloopResolver gloopResolver;
    private Image baseFileIcon;
    private String toolTip;
    private IntegrateInstanceManager instanceManager;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);

        apiFile = ResourceUtil.getFile(input);
        // Null, missing or non-.api inputs fail here, before a document or resolver is created.
        if ((apiFile == null) || !apiFile.exists() || !EXTENSION.equals(apiFile.getFileExtension())) {
            throw new PartInitException("The input must be an existing ."+EXTENSION+" file");
        }

        try {
            // This document's text is what setupApi parses and what the source page first shows.
            document = editorSupport.createDocument(input);
        } catch (CoreException e) {
            throw new PartInitException(e.getStatus());
        }

        gloopResolver = CoderGloopResolver.from(apiFile);
        // The editor is its own selection provider; selectionChanged turns an empty selection into
        // the api observable.
        site.setSelectionProvider(this);

        setPartName(FilenameUtils.getBaseName(apiFile.getName()));
        baseFileIcon = getTitleImage();
        // Copy the Image because if others are using it and it is disposed, we'll have trouble
        baseFileIcon = new Image(baseFileIcon.getDevice(), getTitleImage(), SWT.IMAGE_COPY);
        instanceManager = site.getService(IntegrateInstanceManager.class);

        // Must run last: setupApi reads document and apiFile, and its updateTitleImage call needs
        // baseFileIcon.
        setupApi();
    }

    public IFile getApiFile() {
        return apiFile;
    }

    @Override
    protected void beforeSave(IProgressMonitor monitor) {
        // The api model is the source of truth at save time; the document is overwritten only when
        // the marshalled text differs, so an unchanged model leaves the document untouched.
        String content = api.marshall();

        if (!Objects.equals(document.get(), content)) {
            document.set(content);
        }

        updateTitleImage();
    }

    @Override
    public void saveState(IMemento memento) {
        // Read back through the memento passed to restoreState, so the editor reopens on the same
        // page.
        memento.putInteger(KEY_ACTIVE_PAGE, getActivePage());
    }

    public IDocument getDocument() {
        return document;
    }

    @Override
    public void restoreState(IMemento memento) {
        this.memento = memento;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        super.doSave(monitor);

        if (previewViewer != null) {
            // The previewer is refreshed after the saved content is written; it may be null if
            // makePreviewer returned none.
            previewViewer.apiChanged();
        }
    }

    @Override
    public String getTitleToolTip() {
        // A non-blank tooltip set by updateTitleImage wins over the default one.
        if (StringUtils.isNotBlank(toolTip)) {
            return toolTip;
        }

        return super.getTitleToolTip();
    }

    @Override
    protected void setTitleToolTip(String toolTip) {
        this.toolTip = toolTip;
        super.setTitleToolTip(toolTip);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <A> A getAdapter(Class<A> adapter) {
        // Exact class matches only; asking for SoapApiObservable on a REST editor falls through
        // the later checks to super.getAdapter.
        if (adapter == ApiObservable.class) {
            return (A)apiObservable;
        } else if ((adapter == SoapApiObservable.class) && (apiObservable instanceof SoapApiObservable)) {
            return (A)apiObservable;
        } else if ((adapter == RestApiObservable.class) && (apiObservable instanceof RestApiObservable)) {
            return (A)apiObservable;
        } else if ((adapter == CoderGloopResolver.class) || (adapter == GloopResolver.class)) {
            return (A)gloopResolver;
        } else if (adapter == IFile.class) {
            return (A)apiFile;
        } else if (adapter == IPropertySheetPage.class) {
            // A new property sheet page is created on every request.
            return adapter.cast(new DefaultPropertySheetPage());
        } else {
            return super.getAdapter(adapter);
        }
    }

    /**
     * The help of the page shown, for a page with no selection of its own: its entry in the
     * contexts by page index, or the editor's context.
     */
    protected IContextProvider getPageHelp(String[] pageContexts, String editorContext) {
        int page = getActivePage();
        // Falls back to editorContext when the index is outside the array or its entry is null;
        // for example, with three contexts and page 3, or page -1, editorContext is used.
        String contextId = page >= 0 && page < pageContexts.length && pageContexts[page] != null ? pageContexts[page] : editorContext;
        // The provider ignores its selection and target and always answers with the context id
        // fixed when this method was called.
        return new AbstractStructuredSelectionContextProvider(null) {
            @Override
            public String getContextId(Object element, IStructuredSelection selection) {
                return contextId;
            }

            @Override
            public IContext getContext(Object target) {
                return HelpSystem.getContext(contextId);
            }
        };
    }

    public GloopResolver getGloopResolver() {
        return gloopResolver;
    }

    protected abstract T makeDefaultApi();

    protected abstract void createApiDesignPage();

    protected abstract ApiObservable<T> makeApiObservable(T api);

    protected abstract ApiPreviewer makePreviewer(Composite parent);

    @Override
    protected void selectionChanged(SelectionChangedEvent e) {
        // An empty selection is replaced by the whole api observable, so selection listeners
        // always get an object.
        if (e.getSelection().isEmpty()) {
            setSelection(new StructuredSelection(apiObservable));
        } else {
            setSelection(e.getSelection());
        }
    }

	protected int getDefaultPageIndex() {
		return  DESIGN_PAGE_INDEX;
	}

    /**
     * Returning null turns off error overlays and the title refresh after validation.
     */
    protected ModelValidator getModelValidator() {
        return null;
    }

    @Override
    protected void createPages() {
        createSourcePage();
        createApiDesignPage();
        createSecurityPage();
        createPreviewPage();

        // the default page should be the design page
        setActivePage(getStoredActivePage());

        if (getModelValidator() != null) {
            // After each validation cycle, the title image and tooltip are rebuilt from the
            // validator's statuses.
            getModelValidator().addValidationCycleListener(new UpdateTitleValidationCycleListener());
        }
    }

    @Override
    protected void handleEditorInputChanged(IEditorInput input,  IDocument document,  boolean moved) {
        setInput(input);

        this.document = document;

        // A content change reparses the api and resets undo history and the dirty flag; a move
        // keeps the api and only updates the file, resolver path, name and previewer path.
        if (!moved) {
            setupApi();
            flushUndoContext();
            setDirty(false);
        } else {
            apiFile = ResourceUtil.getFile(input);

            gloopResolver.setFrom(apiFile.getFullPath());

            setPartName(apiFile.getName());
            if (previewViewer != null) {
                previewViewer.setApiFilePath(apiFile.getFullPath());
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        // baseFileIcon is the editor's own copy made in init, so it is disposed here.
        if (baseFileIcon != null) {
            baseFileIcon.dispose();
        }
    }

    private void updateTitleImage() {
        // The full path is the tooltip unless errors exist; for two error statuses "A" and "B" the
        // tooltip becomes "A\nB" with the error overlay.
        String title = apiFile.getFullPath().toString();
        OverlayImageDescriptor.Builder overlayBuilder = new OverlayImageDescriptor.Builder(baseFileIcon);
        List<IStatus> errors = new ArrayList<>();

        if (getModelValidator() != null) {
            errors.addAll(getModelValidator().getAllStatuses().stream()
                .filter((s) -> s.getSeverity() == IStatus.ERROR)
                .collect(Collectors.toList()));
        }

        if (!errors.isEmpty()) {
            overlayBuilder.topRight(CoderUIPlugin.getImageDescriptor(Images.ERROR_OVERLAY));
            title = errors.stream()
                    .map(IStatus::getMessage)
                    .collect(Collectors.joining("\n"));
        } else {
            // With no errors, the overlay shows whether the api is enabled.
            overlayBuilder.topRight(CoderUIPlugin.getImageDescriptor(api.isEnabled() ?
                Images.STARTED_OVERLAY : Images.STOPPED_OVERLAY));
        }

        setTitleImage(CoderUIPlugin.getImage(overlayBuilder.build()));
        setTitleToolTip(title);
    }

    private void setupApi() {
        String documentContent = document.get();

        // Null or empty content is parsed as an empty JSON object instead.
        if ((documentContent == null) || documentContent.isEmpty()) {
            documentContent = "{\n}";
        }

        try {
            // If unmarshalling throws, api keeps its previous value, which is null only on the
            // first call from init.
            api = (T)Api.unmarshall(apiFile.getName(), documentContent);
        } catch (Exception e) {
            logger.error("Failed to unmarshall api file", e);
        }

        // A null result falls back to the subclass's default api.
        if (api == null) {
            api = makeDefaultApi();

            logger.error("Unmarshalled api file but was null");
        }

        // A new observable is built each time, so listeners are added to the new instance.
        apiObservable = makeApiObservable(api);
        apiObservable.addPropertyChangeListener("changed", modelChangeListener);

        updateTitleImage();
    }

    private int getStoredActivePage() {
        // Without a restored memento, the subclass's default page index is used.
        if (memento == null) {
            return getDefaultPageIndex();
        }

        return memento.getInteger(KEY_ACTIVE_PAGE);
    }

    private void createPreviewPage() {
        previewViewer = makePreviewer(getContainer());
        if (previewViewer != null) {
        	// makePreviewer may return null, so the editor is set only on a real previewer.
        	previewViewer.setEditor(this);
        }
        setPageText(addPage(previewViewer), "Preview");
    }

    private void createSourcePage() {
        // The read-only JSON viewer holds its own copy of the editor document's text;
        // updateDocument keeps the two in step.
        sourceViewer = SourceViewerFactory.makeJSONSourceViewer(getContainer(), true, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        sourceViewer.getDocument().set(document.get());
        SourceViewerFactory.addBasicReadOnlySourceViewerActions(sourceViewer);
        setPageText(addPage(sourceViewer.getControl()), "Source");
    }

    private void createSecurityPage() {
        // The security page edits the same observable and uses this editor as its undo manager.
        ApiSecurityViewer securityViewer = new ApiSecurityViewer(getContainer(), apiFile, instanceManager);

        securityViewer.setApiObservable(apiObservable);
        securityViewer.setUndoManager(this);

    	setPageText(addPage(securityViewer), "Security");
    }

    private void scheduleDocumentUpdate() {
        // Debounce: a pending job is cancelled and a new one is delayed 200 ms, so changes at 0,
        // 100 and 150 ms lead to a single update around 350 ms.
        if (updateDocumentJob != null) {
            updateDocumentJob.cancel();
        }

        updateDocumentJob = new UpdateDocumentJob();
        updateDocumentJob.schedule(200);
    }

    private void updateDocument() {
        // The job runs off the UI thread, so the document and viewer changes are posted to the
        // display thread.
        Display.getDefault().asyncExec(() -> {
            document.set(api.marshall());

            // update the source view as well (which reflects the document)
            ISelection oldSelection = sourceViewer.getSelection();
            int oldIndex = sourceViewer.getTopIndex();

            sourceViewer.getDocument().set(document.get());

            // restore top index and selection, they are not retained when the content is replaced
            sourceViewer.setSelection(oldSelection);
            sourceViewer.setTopIndex(oldIndex);
        });
    }

    private class UpdateDocumentJob extends Job {
        public UpdateDocumentJob() {
            super("Update document "+getEditorInput().getName());
            // A system job does not show in the progress UI.
            setSystem(true);
            setRule(updateDocumentRule);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            updateDocument();

            // Clearing the field means the next change schedules a job without cancelling this
            // finished one.
            updateDocumentJob = null;

            return Status.OK_STATUS;
        }
    }

    /**
     * Only validationDone acts; the other callbacks need no work because the title is rebuilt from
     * the validator's full status list.
     */
    private class UpdateTitleValidationCycleListener implements ValidationCycleListener {
    	@Override
        public void clear() {
        }

    	@Override
        public void clearStatus(Object element) {
    	}

    	@Override
        public void putStatus(Object element, IStatus status) {
    	}

    	@Override
        public void validationDone() {
    	    // Validation can finish after the editor's container is disposed; then the title is
    	    // not touched.
    	    if (getContainer().isDisposed()) {
    	        return;
    	    }

            // do on UI thread
            getContainer().getDisplay().asyncExec(() -> updateTitleImage());
    	}
    }
}
