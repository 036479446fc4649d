// Small working replacement of the maker's library: a reference to a field of a gloop service's input or output.
package io.toro.coder.gloop.ui.reference;

import io.toro.coder.integrate.ui.search.reference.Reference;

public class GloopServiceIOReference extends Reference {

    private final String[] path;
    private final boolean input;

    /** An empty path means the whole service. */
    public GloopServiceIOReference(String namespace, String[] path, boolean input) {
        super(namespace, "gloop");
        this.path = path;
        this.input = input;
    }

    public String[] getPath() {
        return path;
    }

    public boolean isInput() {
        return input;
    }
}
