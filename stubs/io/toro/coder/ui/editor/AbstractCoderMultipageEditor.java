// Small working replacement of the maker's UI library (editors), written from its callers.
package io.toro.coder.ui.editor;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.operations.UndoRedoActionGroup;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.IElementStateListener;

/**
 * A multi-page editor of a workspace file that is its own selection provider and undo manager:
 * operations run in the workbench history under this editor's undo context (Edit > Undo/Redo),
 * and the editor is dirty while the history is away from the state last saved. The file's
 * document stays connected; external changes and moves arrive in handleEditorInputChanged.
 */
public abstract class AbstractCoderMultipageEditor extends MultiPageEditorPart
        implements ISelectionProvider, UndoManager {
    private static final int UNDO_LIMIT = 200;

    protected final EditorSupport editorSupport = new EditorSupport();

    private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();
    private final IUndoContext undoContext = new ObjectUndoContext(this);
    private final IOperationHistoryListener historyListener = this::historyNotification;
    /** Editors of a type share their action bars, so the active one puts its own Undo and Redo there. */
    private final IPartListener2 activation = new IPartListener2() {
        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            if (partRef.getPart(false) == AbstractCoderMultipageEditor.this) {
                undoRedoActions.fillActionBars(getEditorSite().getActionBars());
                getEditorSite().getActionBars().updateActionBars();
            }
        }
    };
    private ISelection selection = StructuredSelection.EMPTY;
    private IOperationHistory history;
    private UndoRedoActionGroup undoRedoActions;
    private IUndoableOperation savedOperation;
    private boolean dirty;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
        history.addOperationHistoryListener(historyListener);
        history.setLimit(undoContext, UNDO_LIMIT);
        undoRedoActions = new UndoRedoActionGroup(site, undoContext, true);
        site.getPage().addPartListener(activation);
    }

    /** Called before the document is written to the file, to bring it up to date. */
    protected void beforeSave(IProgressMonitor monitor) {
    }

    /**
     * The file changed outside the editor (the document holds the new content) or moved (input and
     * document are the new location's).
     */
    protected void handleEditorInputChanged(IEditorInput input, IDocument document, boolean moved) {
    }

    /** A viewer of a page changed its selection: it becomes the editor's. */
    protected void selectionChanged(SelectionChangedEvent event) {
        setSelection(event.getSelection());
    }

    @Override
    public void execute(IUndoableOperation operation) {
        operation.addContext(undoContext);
        try {
            history.execute(operation, null, null);
        } catch (ExecutionException e) {
            StatusManager.getManager().handle(Status.error("Could not " + operation.getLabel(), e),
                StatusManager.SHOW | StatusManager.LOG);
        }
    }

    /** Forgets the undo and redo history of this editor. */
    protected void flushUndoContext() {
        history.dispose(undoContext, true, true, false);
        savedOperation = null;
    }

    protected void setDirty(boolean dirty) {
        if (this.dirty != dirty) {
            this.dirty = dirty;
            firePropertyChange(PROP_DIRTY);
        }
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        beforeSave(monitor);
        try {
            editorSupport.save(monitor);
            savedOperation = history.getUndoOperation(undoContext);
            setDirty(false);
        } catch (CoreException e) {
            StatusManager.getManager().handle(e, CoderUIPlugin.PLUGIN_ID);
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    @Override
    public ISelection getSelection() {
        return selection;
    }

    @Override
    public void setSelection(ISelection selection) {
        this.selection = selection == null ? StructuredSelection.EMPTY : selection;
        SelectionChangedEvent event = new SelectionChangedEvent(this, this.selection);
        selectionListeners.forEach(l -> l.selectionChanged(event));
    }

    /** This editor as UndoManager, else the selected page when it is of the class asked for. */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == UndoManager.class || adapter == IUndoContext.class) {
            return adapter.cast(adapter == UndoManager.class ? this : undoContext);
        }
        Object page = getActivePage() < 0 ? null : getSelectedPage();
        if (adapter.isInstance(page)) {
            return adapter.cast(page);
        }
        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        if (history != null) {
            history.removeOperationHistoryListener(historyListener);
            history.dispose(undoContext, true, true, true);
        }
        if (undoRedoActions != null) {
            getSite().getPage().removePartListener(activation);
            undoRedoActions.dispose();
        }
        editorSupport.disconnect();
        super.dispose();
    }

    private void historyNotification(OperationHistoryEvent event) {
        int type = event.getEventType();
        if ((type == OperationHistoryEvent.DONE || type == OperationHistoryEvent.UNDONE
                || type == OperationHistoryEvent.REDONE) && event.getOperation().hasContext(undoContext)) {
            // the history moves the operation between its lists after telling its listeners
            getSite().getShell().getDisplay().asyncExec(() -> {
                if (getContainer() != null && !getContainer().isDisposed()) {
                    setDirty(history.getUndoOperation(undoContext) != savedOperation);
                    editorSupport.takeFileChanges();
                }
            });
        }
    }

    /** Keeps the editor input's document connected to the file. */
    protected class EditorSupport implements IElementStateListener {
        /** Made with the first document, so an editor can be built before the workspace is there. */
        private Provider provider;
        private IEditorInput input;
        private IDocument document;
        private IAnnotationModel annotations;

        /** Connects the input's document (replacing any earlier one) and answers it. */
        public IDocument createDocument(IEditorInput newInput) throws CoreException {
            if (provider == null) {
                provider = new Provider();
                provider.addElementStateListener(this);
            }
            provider.connect(newInput);
            disconnect();
            input = newInput;
            document = provider.getDocument(newInput);
            // the file's marker annotations follow this document (the provider updates them on save)
            annotations = provider.getAnnotationModel(newInput);
            if (annotations != null) {
                annotations.connect(document);
            }
            return document;
        }

        void save(IProgressMonitor monitor) throws CoreException {
            if (input != null) {
                provider.saveDocument(monitor, input, document, true);
            }
        }

        void disconnect() {
            if (input != null) {
                if (annotations != null) {
                    annotations.disconnect(document);
                }
                provider.disconnect(input);
                input = null;
            }
        }

        @Override
        public void elementContentReplaced(Object element) {
            if (element.equals(input)) {
                inUI(() -> handleEditorInputChanged(input, document, false));
            }
        }

        @Override
        public void elementMoved(Object originalElement, Object movedElement) {
            if (originalElement.equals(input) && movedElement instanceof IEditorInput moved) {
                inUI(() -> {
                    try {
                        String content = document.get();
                        IDocument movedDocument = createDocument(moved);
                        movedDocument.set(content);
                        handleEditorInputChanged(moved, movedDocument, true);
                    } catch (CoreException e) {
                        StatusManager.getManager().handle(e, CoderUIPlugin.PLUGIN_ID);
                    }
                });
            }
        }

        @Override
        public void elementDeleted(Object element) {
            if (element.equals(input)) {
                inUI(() -> getSite().getPage().closeEditor(AbstractCoderMultipageEditor.this, false));
            }
        }

        @Override
        public void elementDirtyStateChanged(Object element, boolean isDirty) {
            if (isDirty && element.equals(input)) {
                takeFileChanges();
            }
        }

        /**
         * While the editor is as saved (undone to there, its model written into the document again),
         * changes of the file replace the document, as after a save.
         */
        void takeFileChanges() {
            if (!dirty && input != null) {
                provider.setSaved(input);
            }
        }

        @Override
        public void elementContentAboutToBeReplaced(Object element) {
        }

        private static class Provider extends FileDocumentProvider {
            void setSaved(Object element) {
                ElementInfo info = getElementInfo(element);
                if (info != null && info.fCanBeSaved) {
                    info.fCanBeSaved = false;
                    addUnchangedElementListeners(element, info);
                }
            }
        }

        private void inUI(Runnable runnable) {
            getSite().getShell().getDisplay().asyncExec(() -> {
                if (getContainer() != null && !getContainer().isDisposed()) {
                    runnable.run();
                }
            });
        }
    }
}
