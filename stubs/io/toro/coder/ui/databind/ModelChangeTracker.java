// Small working replacement of the maker's UI library (data binding), written from its callers.
package io.toro.coder.ui.databind;

import io.toro.coder.core.databind.model.Model;
import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;

import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Display;

/**
 * Listens on a root model for changes of the given properties anywhere below it ("changed" stands
 * for any change) and reports each change once, on the UI thread, as (source element, property).
 */
class ModelChangeTracker {
    private static final String CHANGED = "changed";

    private final Set<String> properties;
    private final BiConsumer<Object, String> handler;
    private final ModelPropertyChangeListener listener = this::propertyChange;
    private Model root;
    private ModelPropertyChangeEvent last;

    ModelChangeTracker(Set<String> properties, BiConsumer<Object, String> handler) {
        this.properties = properties;
        this.handler = handler;
    }

    void setRoot(Object model) {
        if (root != null) {
            root.removePropertyChangeListener(CHANGED, listener);
            properties.forEach(p -> root.removePropertyChangeListener(p, listener));
        }
        root = model instanceof Model m ? m : null;
        if (root != null) {
            root.addPropertyChangeListener(CHANGED, listener);
            properties.stream().filter(p -> !CHANGED.equals(p)).forEach(p -> root.addPropertyChangeListener(p, listener));
        }
    }

    private void propertyChange(ModelPropertyChangeEvent event) {
        String property = event.getPropertyName();
        if (event == last || !(properties.contains(CHANGED) || properties.contains(property))) {
            return;
        }
        last = event;
        if (Display.getCurrent() != null) {
            handler.accept(event.getSource(), property);
        } else {
            Display.getDefault().asyncExec(() -> handler.accept(event.getSource(), property));
        }
    }
}
