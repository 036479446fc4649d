/*
 * ServiceModifier that finds a service file in the workspace and applies an edit to it. Type,
 * location and instance name select the resource, and only existing files of type gloop are
 * edited. The edit goes either to the service model of an open editor, which is then saved, or to
 * a service parsed from the file's document, which is marshalled back and saved. Every path that
 * edits nothing returns CANCEL_STATUS, and a CoreException from the document provider becomes an
 * ERROR status.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class WorkspaceServiceModifier implements ServiceModifier {

    /**
     * Must not be null; passed to the resource lookup together with type and location.
     */
    private String instanceName;

    public WorkspaceServiceModifier(String instanceName) {
        Objects.requireNonNull(instanceName, "null instanceName");
        this.instanceName = instanceName;
    }

    @Override
    public IStatus modifyService(String type, String location, Function<Object, IStatus> modifier) {

        Objects.requireNonNull(type, "null type");
        Objects.requireNonNull(location, "null location");

        Optional<IResource> resource = CoderResourceUtil.findResource(location, type, instanceName, null);
        // Folders, missing resources and an empty lookup result all skip to the cancel at the end.
        if (resource.isPresent() && resource.get() instanceof IFile && resource.get().exists()) {
            IFile file = (IFile) resource.get();
            FileEditorInput input = new FileEditorInput(file);

            // Any other type reaches no edit path and is cancelled, even when the file exists.
            if ("gloop".equals(type)) {

                // A missing editor, or one that does not adapt to GloopServiceObservable, leaves
                // editorService null and sends the edit down the document path.
                Optional<IEditorPart> findEditor = WorkbenchUtil.findEditor(input, false);
                GloopServiceObservable editorService = findEditor.map(editor -> editor.getAdapter(GloopServiceObservable.class)).orElse(null);

                // An open service editor's model takes the edits; any other editor (a text editor)
                // shares the document changed below.
                if (editorService != null) {
                    IEditorPart editor = findEditor.get();
                    // The editor is saved only on an OK status, so a non-OK result leaves any edits
                    // unsaved in the editor.

                    IStatus status = modifier.apply(editorService);
                    if (status.isOK()) {
                        editor.doSave(new NullProgressMonitor());
                    }

                    return status;
                }

                IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(input);
                if (provider != null) {
                    try {
                        // connect must come before getDocument; the finally block pairs it with
                        // disconnect whether the edit succeeds, is cancelled or throws.
                        provider.connect(input);
                        IDocument doc = provider.getDocument(input);

                        if (doc != null) {
                            GloopResolver gloopResolver = CoderGloopResolver.from(input.getFile());
                            try {
                                // Parsed from the document's current text; content that is not a
                                // GloopService falls through to the cancel status.
                                AbstractGloopService abstractGloopService = AbstractGloopService.unmarshall(doc.get());
                                if (abstractGloopService instanceof GloopService) {
                                    AbstractGloopServiceObservable<?> service = GloopObservableFactory.make(gloopResolver, (GloopService) abstractGloopService);

                                    IStatus status = modifier.apply(service);
                                    if (status.isOK()) {
                                        // The edited service is marshalled over the whole document
                                        // and saved with overwrite set to true; a non-OK status
                                        // leaves both the document and the file untouched.
                                        doc.set(service.getGloopService().marshall());
                                        provider.saveDocument(new NullProgressMonitor(), input, doc, true);
                                    }
                                    return status;
                                }
                            } catch (GloopException e) {
                                // unreadable service content; falls through to cancel
                            }
                        }
                    } catch (CoreException e) {
                        // The error status carries the exception's message and the exception
                        // itself under this plug-in id.
                        return new Status(Status.ERROR, "io.toro.coder.gloop.apidesign.ui", e.getLocalizedMessage(), e);
                    } finally {
                        provider.disconnect(input);
                    }
                }
            }
        }

        return Status.CANCEL_STATUS;

    }
}
