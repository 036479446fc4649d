// Small working replacement of the maker's UI library (data binding), written from its callers.
package io.toro.coder.ui.databind;

import com.google.common.collect.ImmutableSet;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Children come from listChildren; an element is refreshed when one of the given properties changes
 * below the input (source of the change) or when an observable list of its children changes, unless
 * the refresh advisor says no.
 */
public abstract class ModelContentProvider implements ITreeContentProvider {
    protected Viewer viewer;
    private final ModelChangeTracker tracker;
    private final Map<IObservableList<?>, Object> listParents = new IdentityHashMap<>();
    private final IListChangeListener<Object> listListener = e -> refresh(listParents.get(e.getObservableList()), "changed");
    private RefreshAdvisor refreshAdvisor;

    protected ModelContentProvider(ImmutableSet<String> properties) {
        tracker = new ModelChangeTracker(properties, this::refresh);
    }

    protected abstract List<? extends Object> listChildren(Object parentElement);

    public void setRefreshAdvisor(RefreshAdvisor refreshAdvisor) {
        this.refreshAdvisor = refreshAdvisor;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        List<? extends Object> children = listChildren(parentElement);
        if (children instanceof IObservableList<?> list && !listParents.containsKey(list)) {
            listParents.put(list, parentElement);
            list.addListChangeListener(listListener);
        }
        return children == null ? new Object[0] : children.toArray();
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        this.viewer = viewer;
        unhookLists();
        tracker.setRoot(newInput);
    }

    @Override
    public void dispose() {
        unhookLists();
        tracker.setRoot(null);
    }

    private void unhookLists() {
        listParents.keySet().forEach(list -> list.removeListChangeListener(listListener));
        listParents.clear();
    }

    private void refresh(Object element, String property) {
        if (element != null && viewer instanceof StructuredViewer structured && !viewer.getControl().isDisposed()
                && (refreshAdvisor == null || refreshAdvisor.shouldRefresh(element, property))) {
            structured.refresh(element);
        }
    }
}
