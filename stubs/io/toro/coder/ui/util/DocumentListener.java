// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

@FunctionalInterface
public interface DocumentListener extends IDocumentListener {
    @Override
    default void documentAboutToBeChanged(DocumentEvent event) {
    }
}
