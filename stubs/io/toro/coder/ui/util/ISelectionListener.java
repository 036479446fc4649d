// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

@FunctionalInterface
public interface ISelectionListener extends SelectionListener {
    @Override
    default void widgetDefaultSelected(SelectionEvent e) {
    }
}
