/*
 * Toggles the link between the active REST API editor and an API Explorer editor for the same
 * Integrate instance, and keeps the command's checkbox in sync. execute resolves the instance from
 * the edited file's path and finds or opens an explorer editor. It then links or unlinks through
 * the shared ApiExplorerLinkManager service and asks the command service to refresh this command's
 * UI elements, which calls updateElement to read hasLink. Nothing happens when no REST editor is
 * active, no instance has that name, or no explorer editor can be found or opened.
 */
package io.toro.coder.gloop.apidesign.ui.rest.apiexplorer;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.integrate.ui.apiexplorer.ApiExplorerEditor;
import io.toro.coder.integrate.ui.apiexplorer.ApiExplorerEditorInput;
import io.toro.coder.ui.util.WorkbenchUtil;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.Util;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.menus.UIElement;

public class LinkToApiExplorerHandler extends AbstractHandler implements IElementUpdater {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        WorkbenchUtil.<RestApiEditor> getActiveEditor("io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor", RestApiEditor.class)
            .ifPresent(editor -> {
                IFile file = ResourceUtil.getFile(editor.getEditorInput());
                String instanceName = CoderResourceUtil.getInstanceName(file.getFullPath());
                
                CoderServiceUtil.getBundleService(IntegrateInstanceStore.class).getInstanceByName(instanceName).ifPresent(instance -> {
                    ApiExplorerLinkManager linkManager = CoderServiceUtil.getBundleService(ApiExplorerLinkManager.class);
                    
                    // First reuse an existing editor. Else create a new one.
                    ApiExplorerEditorInput input = ApiExplorerEditorInput.withActiveUser(instance);
                    // The spec URL is loaded only into a newly opened explorer; a reused one keeps
                    // its page, and linking then sends selectSpec to it anyway.
                    IEditorPart apiExplorerEditor = (IEditorPart) WorkbenchUtil.findEditor(input, true)
                            .orElseGet(() -> {
                                return (IEditorPart) WorkbenchUtil.openEditor(input, "io.toro.coder.integrate.ui.apiexplorer.ApiExplorerEditor")
                                    .map(part -> {
                                        ApiExplorerEditor apiExplorer = (ApiExplorerEditor) part;
                                        apiExplorer.loadUrl(makeUrl(instance, linkManager.getSpecUrl(editor)));
                                        return apiExplorer;
                                    })
                                    .orElse(null);
                            });
                    
                    if (apiExplorerEditor != null) {
                        // Each invocation flips the state: linked editors are unlinked, unlinked
                        // ones are linked.
                        if (linkManager.hasLink(editor)) {
                            linkManager.unlink(editor);
                        } else {
                            linkManager.link(editor, (ApiExplorerEditor) apiExplorerEditor);
                        }
                        
                        // Update the state of the checkbox
                        try {
                            ICommandService service = HandlerUtil.getActiveWorkbenchWindowChecked(event)
                                .<ICommandService> getService(ICommandService.class);
                            // A null filter refreshes every UI element of this command id, which
                            // calls updateElement so the checkbox shows the new hasLink state.
                            service.refreshElements(event.getCommand().getId(), null);
                        } catch (ExecutionException e) {
                            // no active workbench window; nothing to refresh
                        }
                    }
                });
                
            });
        return null;
    }

    @Override
    public void updateElement(UIElement element, Map parameters) {
        WorkbenchUtil.<RestApiEditor> getActiveEditor("io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor", RestApiEditor.class)
            .ifPresent(restApiEditor -> {
                ApiExplorerLinkManager linkManager = CoderServiceUtil.getBundleService(ApiExplorerLinkManager.class);
                element.setChecked(linkManager.hasLink(restApiEditor));
            });
    }

    /**
     * Produces the explorer page URL on the instance with a showAuth flag and, when a spec URL is
     * known, a url parameter pointing at swagger.json; a null spec URL simply omits that
     * parameter.
     */
    private String makeUrl(IntegrateInstance instance, String specUrl) {
        String url = null;
        CoderURIBuilder builder = CoderURIBuilder.make()
            .instance(instance)
            .path("api-explorer")
            // The authentication fields are shown only on Linux
            .param("showAuth", Util.isLinux());
        if (specUrl != null) {
            builder.param("url", specUrl);
        }
        url = builder.build().toString();
        return url;
    }
}
