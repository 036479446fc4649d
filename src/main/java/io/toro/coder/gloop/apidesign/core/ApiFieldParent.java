package io.toro.coder.gloop.apidesign.core;

/**
 * Marks the observables whose fields appear as child nodes.
 */
public interface ApiFieldParent {
}
