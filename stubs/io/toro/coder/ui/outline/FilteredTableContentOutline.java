// Small working replacement of the maker's UI library (outline), written from its callers.
package io.toro.coder.ui.outline;

import io.toro.coder.ui.util.SearchPatternFilter;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/** An outline page listing elements in a table under a search field that filters them as one types. */
public abstract class FilteredTableContentOutline extends Page implements IContentOutlinePage {
    private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
    private Composite control;
    private Text searchText;
    private TableViewer outlineViewer;

    /** Called once the viewer exists, to hook it up and give it its input. */
    public abstract void init();

    public abstract IStructuredContentProvider makeContentProvider();

    public abstract IBaseLabelProvider makeLabelProvider();

    public abstract SearchPatternFilter makeFilter();

    public abstract String getSearchMessage();

    @Override
    public void init(IPageSite pageSite) {
        super.init(pageSite);
        pageSite.setSelectionProvider(this);
    }

    @Override
    public void createControl(Composite parent) {
        control = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 2).applyTo(control);
        searchText = new Text(control, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        searchText.setMessage(getSearchMessage());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(searchText);
        outlineViewer = new TableViewer(control, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(outlineViewer.getControl());
        outlineViewer.setContentProvider(makeContentProvider());
        outlineViewer.setLabelProvider(makeLabelProvider());
        SearchPatternFilter filter = makeFilter();
        outlineViewer.addFilter(filter);
        outlineViewer.addSelectionChangedListener(this::fireSelectionChanged);
        searchText.addModifyListener(e -> {
            filter.setPattern(searchText.getText().trim());
            outlineViewer.refresh();
            Object first = outlineViewer.getElementAt(0);
            outlineViewer.getTable().setSelection(first == null ? -1 : 0);
        });
        searchText.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ARROW_DOWN) {
                outlineViewer.getTable().setFocus();
            }
        });
        init();
    }

    @Override
    public Control getControl() {
        return control;
    }

    /** Null until createControl has run. */
    public TableViewer getOutlineViewer() {
        return outlineViewer;
    }

    public Text getSearchText() {
        return searchText;
    }

    @Override
    public void setFocus() {
        searchText.setFocus();
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public ISelection getSelection() {
        return outlineViewer == null ? StructuredSelection.EMPTY : outlineViewer.getSelection();
    }

    @Override
    public void setSelection(ISelection selection) {
        if (outlineViewer != null) {
            outlineViewer.setSelection(selection);
        }
    }

    private void fireSelectionChanged(SelectionChangedEvent event) {
        SelectionChangedEvent forwarded = new SelectionChangedEvent(this, event.getSelection());
        listeners.forEach(l -> l.selectionChanged(forwarded));
    }
}
