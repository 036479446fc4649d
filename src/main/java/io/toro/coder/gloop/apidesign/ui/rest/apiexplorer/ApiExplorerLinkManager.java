/*
 * Keeps REST API editors and API Explorer browser editors in step by running JavaScript events in
 * the explorer page. link registers a selection listener and a property listener on the REST
 * editor. It also registers dispose listeners on both sides that call unlink, stores an
 * EditorLink, and immediately pushes the current selection. Each selection change sends selectSpec
 * with the instance's swagger.json URL, and appends showOperation when the selection resolves to
 * an operation with a service. The editor becoming clean sends reloadSpec. links is created only
 * in the activate method, so the public methods rely on the component being activated first.
 */
package io.toro.coder.gloop.apidesign.ui.rest.apiexplorer;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.integrate.ui.apiexplorer.ApiExplorerEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ide.ResourceUtil;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(service = ApiExplorerLinkManager.class)
public class ApiExplorerLinkManager {
    /**
     * Templates filled by String.format. SELECT_SPEC and RELOAD_SPEC declare `var event`, while
     * SHOW_OPERATION only reassigns it, so SHOW_OPERATION is appended after SELECT_SPEC and never
     * run alone.
     */
    private static final String SELECT_SPEC = "var event = new CustomEvent('selectSpec', { detail: {url: '%s'} });document.body.dispatchEvent(event);";
    private static final String SHOW_OPERATION = "event = new CustomEvent('showOperation', { detail: {tag: '%s', operationId: '%s'} });document.body.dispatchEvent(event);";
    private static final String RELOAD_SPEC = "var event = new CustomEvent('reloadSpec', { detail: {url: '%s'} });document.body.dispatchEvent(event);";

    @Reference
    private IntegrateInstanceStore instanceStore;

    /**
     * One entry per linked REST editor; lookups compare editors by identity.
     */
    private List<EditorLink> links;

    @Activate
    private void init() {
        links = new ArrayList<>();
    }

    /**
     * Closing either the explorer browser or the REST editor's operations viewer triggers unlink.
     * A second unlink for the same editor finds nothing and does nothing.
     */
    public void link(RestApiEditor restApiEditor, ApiExplorerEditor apiExplorerEditor) {
        EditorLink link = new EditorLink();
        link.restApiEditor = restApiEditor;
        link.apiExplorerEditor = apiExplorerEditor;
        link.selectionListener = e -> handleSelectionChanged(e, link);
        link.saveListener = (source, propId) -> handleEditorPropertyChanged(source, propId, link);

        restApiEditor.addSelectionChangedListener(link.selectionListener);
        restApiEditor.addPropertyListener(link.saveListener);
        apiExplorerEditor.getBrowser().addDisposeListener(e -> {
            unlink(restApiEditor);
        });
        restApiEditor.getOperationsViewer().addDisposeListener(e -> {
            unlink(restApiEditor);
        });
        links.add(link);

        // Builds an event from the current selection so the explorer shows it at once rather than
        // waiting for the next selection change.
        handleSelectionChanged(new SelectionChangedEvent(restApiEditor, restApiEditor.getSelection()), link);
    }

    public void unlink(RestApiEditor restApiEditor) {
        links.stream()
            .filter(link -> link.restApiEditor == restApiEditor)
            .findFirst()
            .ifPresent(link -> {
                link.restApiEditor.removeSelectionChangedListener(link.selectionListener);
                link.restApiEditor.removePropertyListener(link.saveListener);
                links.remove(link);
            });
    }

    public boolean hasLink(RestApiEditor restApiEditor) {
        return links.stream().anyMatch(link -> link.restApiEditor == restApiEditor);
    }

    /**
     * For a resource with namespace "a.b" on a known instance, this yields the instance base plus
     * /rest/a/b/swagger.json. It returns null when no instance matches the name taken from the
     * file path.
     */
    public String getSpecUrl(RestApiEditor restApiEditor) {
        IFile file = ResourceUtil.getFile(restApiEditor.getEditorInput());
        String namespace = CoderResourceUtil.getNamespace(file.getFullPath());
        String instanceName = CoderResourceUtil.getInstanceName(file.getFullPath());

        Optional<IntegrateInstance> instance = instanceStore.getInstanceByName(instanceName);
        if (instance.isPresent()) {
            return CoderURIBuilder.make().instance(instance.get())
                    .path("rest")
                    .paths(namespace.split("\\."))
                    .path("swagger.json")
                    .build().toString();
        }
        return null;
    }

    private void handleSelectionChanged(SelectionChangedEvent e, EditorLink link) {
        // Empty or non-structured selections send nothing to the browser.
        if (e.getSelection().isEmpty() || !(e.getSelection() instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection) e.getSelection();

        Object firstElement = selection.getFirstElement();

        OperationObservable operation = null;
        if (firstElement instanceof OperationObservable) {
            operation = (OperationObservable) firstElement;
        }
        else if (firstElement instanceof ApiPropertyObservable) {
            ApiPropertyObservable<?> property = (ApiPropertyObservable<?>) firstElement;
            if (property.getParent() instanceof OperationObservable) {
                operation = (OperationObservable) property.getParent();
            }
        }

        String specUrl = getSpecUrl(link.restApiEditor);
        String script = String.format(SELECT_SPEC, specUrl);
        if (operation != null) {
            String tag = getTag(operation);
            String operationId = getOperationId(operation);

            // An operation without a service has an empty id, so showOperation is skipped and only
            // the spec is selected.
            if (!tag.isEmpty() && !operationId.isEmpty()) {
                // Escape user-defined names before embedding them in a script literal
                script += String.format(SHOW_OPERATION, StringEscapeUtils.escapeEcmaScript(tag),
                        StringEscapeUtils.escapeEcmaScript(operationId));
            }
        }
        link.apiExplorerEditor.getBrowser().execute(script);
    }

    private void handleEditorPropertyChanged(Object source, int propId, EditorLink link) {
        // PROP_DIRTY fires on both transitions; requiring a clean editor means the spec reloads
        // only when the editor becomes clean, as after a save.
        if (propId == IEditorPart.PROP_DIRTY && !link.restApiEditor.isDirty()) {
            String specUrl = getSpecUrl(link.restApiEditor);
            link.apiExplorerEditor.getBrowser().execute(String.format(RELOAD_SPEC, specUrl));
        }
    }

    private String getTag(OperationObservable operation) {
        // Untagged operations fall back to "default"; otherwise the first tag in getTags iteration
        // order is used.
        String tag = "default";
        if (!operation.getTags().isEmpty()) {
            tag = operation.getTags().iterator().next();
        }

        return tag;
    }

    private String getOperationId(OperationObservable operation) {
        String operationId = "";
        if (operation.getService() != null) {
            operationId = operation.getService().getName();
        }

        return operationId;
    }
    
    /**
     * Keeps the exact listener instances so unlink can remove the same objects it added.
     */
    private static class EditorLink {
        private RestApiEditor restApiEditor;
        private ApiExplorerEditor apiExplorerEditor;
        private ISelectionChangedListener selectionListener;
        private IPropertyListener saveListener;
    }
}
