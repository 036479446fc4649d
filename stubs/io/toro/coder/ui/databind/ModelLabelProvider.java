// Small working replacement of the maker's UI library (data binding), written from its callers.
package io.toro.coder.ui.databind;

import com.google.common.collect.ImmutableSet;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/** Relabels an element whenever one of the given properties of it changes below the root model. */
public class ModelLabelProvider extends LabelProvider {
    private final ModelChangeTracker tracker;
    private RefreshAdvisor refreshAdvisor;

    public ModelLabelProvider(ImmutableSet<String> properties) {
        tracker = new ModelChangeTracker(properties, (element, property) -> {
            if (refreshAdvisor == null || refreshAdvisor.shouldRefresh(element, property)) {
                fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
            }
        });
    }

    /** The model whose changes are followed; null stops following. */
    public void setRootModel(Object rootModel) {
        tracker.setRoot(rootModel);
    }

    public void setRefreshAdvisor(RefreshAdvisor refreshAdvisor) {
        this.refreshAdvisor = refreshAdvisor;
    }

    @Override
    public void dispose() {
        tracker.setRoot(null);
        super.dispose();
    }
}
