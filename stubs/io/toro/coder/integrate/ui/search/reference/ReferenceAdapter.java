// Small working replacement of the maker's library: turns a selected element into a Reference and opens it.
package io.toro.coder.integrate.ui.search.reference;

public interface ReferenceAdapter {

    Reference getReference(Object element);

    boolean isReference(Object element);

    void openReference(Reference reference);
}
