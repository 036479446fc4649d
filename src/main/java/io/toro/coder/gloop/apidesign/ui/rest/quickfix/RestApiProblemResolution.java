/*
 * Base for quick fixes on REST API problem markers. run reads the marker's property path, and
 * resolve then finds the REST API model and the property at that path and hands both to the
 * subclass's apply. When the file is open in the REST API editor, the editor's own model, undo
 * manager, resolver and service modifier are used. Otherwise the file's text is parsed, fixed,
 * written back, saved and revalidated. Subclasses supply the image name and the fix, and may
 * require the editor to be open first.
 */
package io.toro.coder.gloop.apidesign.ui.rest.quickfix;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.gloop.apidesign.ui.rest.service.WorkspaceServiceModifier;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiProblemMarkerValidationAdapter;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidator;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public abstract class RestApiProblemResolution implements IMarkerResolution2 {

	@Override
	public void run(IMarker marker) {
		RestApiProblemAttributes attrs = new RestApiProblemAttributes(marker);
		if (requiresEditor() && marker.getResource() instanceof IFile) {
			// The editor opens and takes the focus while the Quick Fix dialog is still up, so the
			// focus goes back to it when the dialog closes; the fix runs after that. A new editor
			// validates afresh and replaces the markers, hence the attributes read first.
			WorkbenchUtil.openEditor(new FileEditorInput((IFile) marker.getResource()));
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> resolve(marker, attrs));
		} else {
			// Without an editor requirement the fix runs at once, through an open editor if one is
			// found and directly on the file otherwise.
			resolve(marker, attrs);
		}
	}

	private void resolve(IMarker marker, RestApiProblemAttributes attrs) {
		IResource resource = marker.getResource();
		// Markers on anything other than an existing file are left alone.
		if (resource instanceof IFile && resource.exists()) {
			IFile apiFile = (IFile) resource;
			
			boolean resolved = false;
			FileEditorInput input = new FileEditorInput(apiFile);
			
			// Only editors on the active window's active page are searched.
			IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
			for (IEditorReference reference : editorReferences) {
				if ("io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor".equals(reference.getId())) {
					// getEditor(false) does not restore an editor that has not been created yet,
					// so such an editor counts as not open and the file is fixed directly.
					IEditorPart editor = reference.getEditor(false);
					if (editor != null && input.equals(editor.getEditorInput())) {
						RestApiObservable restApi = editor.getAdapter(RestApiObservable.class);
						UndoManager undoManager = editor.getAdapter(UndoManager.class);
						GloopResolver gloopResolver = editor.getAdapter(GloopResolver.class);
						// Any of these adapters may be null; only restApi is checked, and the
						// others go to apply as they are.
						ServiceModifier serviceModifier = editor.getAdapter(ServiceModifier.class);
						
						if (restApi != null) {
							ApiPropertyObservable<?> property = RestApiUtil.findProperty(restApi, attrs.getPath());
							if (property != null) {
								apply (restApi, property, marker, undoManager, gloopResolver, serviceModifier);
								resolved = true;
							}
						}
						// Stops at the first editor on this file even when nothing was applied;
						// resolved then stays false and the file route below is tried.
						break;
					}
				}
			}
			
			// Reached when no matching editor is open, the editor gives no model, or the path
			// names no property in it.
			if (!resolved) {
				IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(input);
				if (provider != null) {
					try {
						// The document of a closed file exists only while connected.
						provider.connect(input);
					} catch (CoreException e) {
						// The error is reported and the method returns without disconnecting,
						// since the connect failed.
						StatusManager.getManager().handle(e, "io.toro.coder.gloop.ui");
						return;
					}
					IDocument doc = provider.getDocument(input);
					if (doc != null) {
						// A fresh undo manager that no editor holds, so the undo history of the
						// file route stays local to this call.
						DefaultUndoManager undoManager = new DefaultUndoManager();
						GloopResolver gloopResolver = CoderGloopResolver.from(apiFile);
						
						try {
							// Parses the document text under an empty name; a result that is not a
							// RestApi is skipped.
							Api api = RestApi.unmarshall("", doc.get());
							if (api instanceof RestApi) {
								RestApiObservable restApi = RestApiObservableFactory.make(gloopResolver, (RestApi) api);
								if (restApi != null) {
									ApiPropertyObservable<?> property = RestApiUtil.findProperty(restApi, attrs.getPath());
									if (property != null) {
										// Service changes go through a workspace modifier scoped
										// by the project's name.
										apply (restApi, property, marker, undoManager, gloopResolver, new WorkspaceServiceModifier(apiFile.getProject().getName()));
										
										try {
											// The parsed api is marshalled back over the whole
											// document, then saved with overwrite set.
											doc.set(api.marshall());
											provider.saveDocument(new NullProgressMonitor(), input, doc, true);
											// The file's markers follow the fixed content.
											RestApiValidator validator = new RestApiValidator(apiFile, gloopResolver);
											validator.addValidationCycleListener(new RestApiProblemMarkerValidationAdapter(apiFile));
											validator.validate(restApi);
										}
										catch (CoreException e) {
											StatusManager.getManager().handle(e, "io.toro.coder.gloop.ui");
										}
									}
								}
							}
						}
						catch (GloopException e) {
							// Content that cannot be parsed leaves nothing to resolve
						}
					}
					// Pairs the connect above whether or not a fix was applied, including when the
					// document was null or failed to parse.
					provider.disconnect(input);
				}
			}
		}
	}
	
	@Override
	public final Image getImage() {
		// Subclasses choose only the image name; the lookup in the plugin's images is fixed here.
		return CoderUIPlugin.getImage(getImageName());
	}
	
	protected abstract String getImageName();

	/** Whether the fix is finished by the user in the editor, which it then needs open. */
	protected boolean requiresEditor() {
		return false;
	}
	
	/**
	 * The fix itself. undoManager and gloopResolver come from the editor, or are fresh ones
	 * created for the file route.
	 */
	public abstract void apply(final RestApiObservable target, final ApiPropertyObservable<?> property, final IMarker marker, final UndoManager undoManager, final GloopResolver gloopResolver);
	
	/**
	 * resolve always calls this overload. By default it drops the service modifier, so a fix that
	 * needs the modifier overrides this one.
	 */
	public void apply(final RestApiObservable target, final ApiPropertyObservable<?> property, final IMarker marker, final UndoManager undoManager, final GloopResolver gloopResolver, final ServiceModifier serviceModifier) {
		apply(target, property, marker, undoManager, gloopResolver);
	}
}
