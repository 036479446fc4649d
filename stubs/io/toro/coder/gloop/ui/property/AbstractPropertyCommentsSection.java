// Small working replacement of the maker's library: a tabbed-properties section editing one text property
// (a markdown comment) of the selected element, through the part's UndoManager.
package io.toro.coder.gloop.ui.property;

import io.toro.coder.core.databind.model.Model;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.SetPropertyOperation;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.text.DelayedDocumentListener;

import java.util.Objects;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public abstract class AbstractPropertyCommentsSection<T> extends AbstractPropertySection {

    private final MarkdownViewer.Layout layout;
    private String propertyName = "comments";
    private T property;
    private UndoManager undoManager;
    private CLabel titleLbl;
    private MarkdownViewer markdownViewer;
    private boolean updating;
    private final ModelPropertyChangeListener modelListener = e -> refresh();

    public AbstractPropertyCommentsSection() {
        this(MarkdownViewer.Layout.SOURCE_PREVIEW);
    }

    public AbstractPropertyCommentsSection(MarkdownViewer.Layout layout) {
        this.layout = layout;
    }

    /** The name of the edited property of the element (sic: the maker's spelling). */
    public void setProperyName(String propertyName) {
        this.propertyName = propertyName;
    }

    protected abstract void setTitle(CLabel titleLbl, T property);

    protected abstract boolean isModifiable(T property);

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage page) {
        super.createControls(parent, page);
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(composite);
        titleLbl = new CLabel(composite, SWT.NONE);
        titleLbl.setBackground(parent.getBackground());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(titleLbl);
        markdownViewer = new MarkdownViewer(composite, layout, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).applyTo(markdownViewer);
        markdownViewer.getDocument().addDocumentListener(new DelayedDocumentListener(400, e -> commit()));
    }

    @Override
    public boolean shouldUseExtraSpace() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        undoManager = Adapters.adapt(part, UndoManager.class);
        Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
        setProperty((T) element);
    }

    public void setProperty(T property) {
        // any change of the element may change its title as well as the edited property
        if (this.property instanceof Model) {
            ((Model) this.property).removePropertyChangeListener(Model.CHANGED, modelListener);
        }
        this.property = property;
        if (property instanceof Model) {
            ((Model) property).addPropertyChangeListener(Model.CHANGED, modelListener);
        }
        refresh();
    }

    protected T getProperty() {
        return property;
    }

    @Override
    public void refresh() {
        if (markdownViewer == null || markdownViewer.isDisposed() || property == null) {
            return;
        }
        titleLbl.setText("");
        titleLbl.setImage(null);
        titleLbl.setToolTipText(null);
        setTitle(titleLbl, property);
        Object value = getValue();
        String text = value == null ? "" : String.valueOf(value);
        if (!text.equals(markdownViewer.getDocument().get())) {
            updating = true;
            try {
                markdownViewer.setMarkdown(text);
            } finally {
                updating = false;
            }
        }
        markdownViewer.getSourceViewer().setEditable(isModifiable(property));
        titleLbl.getParent().layout();
    }

    private Object getValue() {
        return property instanceof PropertyObservable ? ((PropertyObservable) property).getPropertyValue(propertyName)
                : PropertyObservable.getBeanProperty(property, propertyName);
    }

    private void commit() {
        if (updating || property == null || markdownViewer.isDisposed() || !isModifiable(property)) {
            return;
        }
        String text = markdownViewer.getDocument().get();
        Object old = getValue();
        if (Objects.equals(old == null ? "" : String.valueOf(old), text)) {
            return;
        }
        SetPropertyOperation operation = new SetPropertyOperation(property, propertyName, text);
        if (undoManager != null) {
            undoManager.execute(operation);
        } else {
            operation.execute(null, null);
        }
    }

    @Override
    public void dispose() {
        setProperty(null);
        super.dispose();
    }
}
