// Small working replacement of the maker's UI library (data binding), written from its callers.
package io.toro.coder.ui.databind;

/** Decides whether a change of a property of an element should refresh it in the viewer. */
@FunctionalInterface
public interface RefreshAdvisor {
    boolean shouldRefresh(Object element, String property);
}
