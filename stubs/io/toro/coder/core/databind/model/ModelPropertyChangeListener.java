// Small working replacement of the maker's library: listener of model property changes.
package io.toro.coder.core.databind.model;

@FunctionalInterface
public interface ModelPropertyChangeListener {
    void propertyChange(ModelPropertyChangeEvent event);
}
