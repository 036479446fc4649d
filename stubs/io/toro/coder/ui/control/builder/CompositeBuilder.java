// Small working replacement of the maker's UI library (control builders), written from its callers.
package io.toro.coder.ui.control.builder;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class CompositeBuilder extends ControlBuilder<Composite, CompositeBuilder> {
    private CompositeBuilder(Composite composite) {
        super(composite);
    }

    public static CompositeBuilder newComposite(Composite parent) {
        return newComposite(parent, SWT.NONE);
    }

    /** Starts with a one-column GridLayout without margins. */
    public static CompositeBuilder newComposite(Composite parent, int style) {
        Composite composite = new Composite(parent, style);
        composite.setLayout(GridLayoutFactory.fillDefaults().create());
        return new CompositeBuilder(composite);
    }

    public CompositeBuilder layout(Layout layout) {
        control.setLayout(layout);
        return this;
    }
}
