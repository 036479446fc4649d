/*
 * Lists every operation of a REST API as a flat, searchable table and keeps it in step with a
 * separate operation tree viewer. The operations are collected by walking each path's operations,
 * and the list is rebuilt whenever the API model fires a "changed" event. Selecting rows in the
 * table selects and reveals the same elements in the tree viewer, and double-clicking toggles the
 * expansion of that element in the tree. The tree viewer is optional, and both listeners do
 * nothing until setOperationViewer has supplied one.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationPathLabelProvider;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.ui.outline.FilteredTableContentOutline;
import io.toro.coder.ui.util.CoderStyler;
import io.toro.coder.ui.util.SearchPatternFilter;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.SearchPattern;

public class RestApiOperationOutline extends FilteredTableContentOutline {

    private RestApiObservable restApi;

    /**
     * A single listener instance is kept so that setRestApi can detach exactly the same object
     * from the previous API before attaching it to the new one.
     */
    private ModelPropertyChangeListener modelChangedListener = (this::handleApiChanged);

    private RestOperationViewer operationViewer;

    public RestApiOperationOutline(RestApiObservable restApi) {
        // Runs before init, so the viewer may not exist yet; updateInput checks for that and init
        // fills the table later.
        setRestApi(restApi);
    }

    @Override
    public void init() {

        // The table rows are the same OperationObservable objects the tree shows, so the selection
        // can be passed straight to the tree without converting it.
        getOutlineViewer().addSelectionChangedListener(e -> {
            if (operationViewer != null) {
                operationViewer.getTreeViewer().setSelection(e.getSelection());
                operationViewer.getTreeViewer().reveal(e.getStructuredSelection().toArray());
            }
        });

        // Only the first selected element is toggled, and only one level is expanded or collapsed
        // each time.
        getOutlineViewer().addDoubleClickListener(e -> {
            if (operationViewer != null) {
                Object element = getOutlineViewer().getStructuredSelection().getFirstElement();
                if (!operationViewer.getTreeViewer().getExpandedState(element)) {
                    operationViewer.getTreeViewer().expandToLevel(element, 1);
                } else if (operationViewer.getTreeViewer().getExpandedState(element)) {
                    operationViewer.getTreeViewer().collapseToLevel(element, 1);
                }
            }
        });

        // Fills the table now that the viewer exists, because a call from the constructor would
        // have skipped the refresh.
        updateInput();
    }

    @Override
    public IStructuredContentProvider makeContentProvider() {
        return ArrayContentProvider.getInstance();
    }

    @Override
    public IBaseLabelProvider makeLabelProvider() {
        return new RestOperationDelegatingStyledCellLabelProvider(new RestOperationPathLabelProvider());
    }

    @Override
    public SearchPatternFilter makeFilter() {
        return new OperationViewerFilter();
    }

    @Override
    public String getSearchMessage() {
        return "Search path, service namespace, method or pattern (*)";
    }

    public void setRestApi(RestApiObservable restApi) {
        // Detaches from the old API first so that its changes stop refreshing this outline once
        // another API has replaced it.
        if (this.restApi != null) {
            this.restApi.removePropertyChangeListener("changed",
                modelChangedListener);
        }
        this.restApi = restApi;
        if (this.restApi != null) {
            this.restApi.addModelPropertyChangeListener("changed",
                modelChangedListener);
            updateInput();
        }
    }

    public void setOperationViewer(RestOperationViewer operationViewer) {
        this.operationViewer = operationViewer;
    }

    private void updateInput() {
        // Skips the refresh before init has created the viewer and after its table has been
        // disposed.
        if (getOutlineViewer() != null && !getOutlineViewer().getTable().isDisposed()) {
            // Operations are ordered by path and then by their order within each path; for
            // example, paths /a (GET, POST) and /b (GET) give GET /a, POST /a, GET /b.
            List<OperationObservable> operations = restApi.getPathsObservable().stream().flatMap(path -> {
                return path.getOperationsObservable().stream();
            }).collect(Collectors.toList());

            getOutlineViewer().setInput(operations);
        }
    }

    private void handleApiChanged(ModelPropertyChangeEvent e) {
        updateInput();
    }

    private class RestOperationDelegatingStyledCellLabelProvider extends DelegatingStyledCellLabelProvider {
        public RestOperationDelegatingStyledCellLabelProvider(IStyledLabelProvider styledStringProvider) {
            super(styledStringProvider);
        }

        @Override
        protected StyledString getStyledText(Object element) {
            // For an operation the styled text is the delegate's label, a space, the path's key
            // path, then " - " and the service name in gray, or "<no service>" when no service is
            // set.
            if (element instanceof OperationObservable) {
                StyledString text = super.getStyledText(element);
                OperationObservable op = (OperationObservable) element;
                text.append(' ').append(op.getPathObservable().getKeyPath());
                text.append(" - ")
                    .append(op.getService() == null ? "<no service>" : op.getService().getName(), CoderStyler.getGrayStyler());
                return text;
            }
            return super.getStyledText(element);
        }
    }

    /**
     * Matches the search text against the path, then the service name, then the HTTP method; rows
     * that are not operations are always kept.
     */
    private class OperationViewerFilter extends SearchPatternFilter {

        @Override
        public boolean select(Viewer viewer, SearchPattern searchPattern, Object parentElement, Object element) {
            if (element instanceof OperationObservable) {
                // The lowercased pattern lets a plain substring test also match, so "user" finds
                // "/users/{id}" even where SearchPattern's own matching would not.
                String pattern = searchPattern.getPattern().toLowerCase();
                OperationObservable op = (OperationObservable) element;
                String path = op.getPathObservable().getKeyPath().toLowerCase();
                if (searchPattern.matches(path) || path.contains(pattern)) {
                    return true;
                }

                if (op.getService() != null && op.getService().getName() != null) {
                    String serviceName = op.getService().getName().toLowerCase();
                    if (searchPattern.matches(serviceName) || serviceName.contains(pattern)) {
                        return true;
                    }
                }

                // The method must equal the whole pattern, so "get" keeps GET operations but "ge"
                // matches a method only through the path or service tests.
                String method = op.getMethod().toString().toLowerCase();
                return method.equals(pattern);
            }
            return true;
        }

    }

}
