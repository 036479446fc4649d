
package io.toro.coder.xtend.common.ui.control;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

/**
 * Builders that create a control and hand it to a block, and grid helpers that set layout data on a
 * control (or change it) and return it for chaining, e.g. hGrab(fillHGridData(text)).
 */
public final class Controls {
    private Controls() {
    }

    public static Composite newComposite(Composite parent, Procedure1<? super Composite> init) {
        return newComposite(parent, SWT.NONE, init);
    }

    public static Composite newComposite(Composite parent, int style, Procedure1<? super Composite> init) {
        return with(new Composite(parent, style), init);
    }

    public static Label newLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static Text newText(Composite parent, int style, Procedure1<? super Text> init) {
        return with(new Text(parent, style), init);
    }

    public static Button newCheckButton(Composite parent, String text, Procedure1<? super Button> init) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        return with(button, init);
    }

    public static ComboViewer newComboViewer(Composite parent, int style, Procedure1<? super ComboViewer> init) {
        ComboViewer viewer = new ComboViewer(parent, style);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        init.apply(viewer);
        return viewer;
    }

    public static <T> ConfigurableLabelProvider<T> labelProvider(ComboViewer viewer, Class<T> type,
            Procedure1<? super ConfigurableLabelProvider<T>> init) {
        ConfigurableLabelProvider<T> provider = new ConfigurableLabelProvider<>(type);
        init.apply(provider);
        viewer.setLabelProvider(provider);
        return provider;
    }

    public static <T> ConfigurableLabelProvider<T> styledLabelProvider(StructuredViewer viewer, Class<T> type,
            Procedure1<? super ConfigurableLabelProvider<T>> init) {
        ConfigurableLabelProvider<T> provider = new ConfigurableLabelProvider<>(type);
        init.apply(provider);
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(provider));
        return provider;
    }

    public static Button onSelection(Button button, Procedure1<? super SelectionEvent> listener) {
        button.addSelectionListener(SelectionListener.widgetSelectedAdapter(listener::apply));
        return button;
    }

    public static <V extends StructuredViewer> V onSelection(V viewer, Procedure1<? super SelectionChangedEvent> listener) {
        viewer.addSelectionChangedListener(listener::apply);
        return viewer;
    }

    public static boolean isSelected(SelectionEvent event) {
        return event.widget instanceof Button button && button.getSelection();
    }

    public static GridLayout fillGridLayout(Composite composite, int columns) {
        GridLayout layout = new GridLayout(columns, false);
        composite.setLayout(layout);
        return layout;
    }

    public static GridLayout margins(GridLayout layout, int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return layout;
    }

    public static GridLayout noSpacing(GridLayout layout) {
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        return layout;
    }

    /** Fills its cell both ways. */
    public static GridData fillGridData(Control control) {
        return gridData(control, new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    /** Fills its cell horizontally. */
    public static GridData fillHGridData(Control control) {
        return gridData(control, new GridData(SWT.FILL, SWT.CENTER, false, false));
    }

    public static GridData defaultGridData(Control control) {
        return gridData(control, new GridData());
    }

    public static GridData grabBoth(GridData data) {
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        return data;
    }

    public static GridData hGrab(GridData data) {
        data.grabExcessHorizontalSpace = true;
        return data;
    }

    public static GridData topRight(GridData data) {
        data.horizontalAlignment = SWT.RIGHT;
        data.verticalAlignment = SWT.TOP;
        return data;
    }

    public static GridData hSpan(GridData data, int span) {
        data.horizontalSpan = span;
        return data;
    }

    public static GridData vSpan(GridData data, int span) {
        data.verticalSpan = span;
        return data;
    }

    private static GridData gridData(Control control, GridData data) {
        control.setLayoutData(data);
        return data;
    }

    private static <C> C with(C control, Procedure1<? super C> init) {
        init.apply(control);
        return control;
    }
}
