// Small working replacement of the maker's help library: maps a selected element to a help context id.
package io.toro.coder.help.provider;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface StructuredSelectionContextProvider {
    /** The help context id for the element (the selection's first), or null for none. */
    String getContextId(Object element, IStructuredSelection selection);
}
