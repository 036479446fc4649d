// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.quickfix;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/** What an editor offers to quick fix: the problem markers of a target and where to show their fixes. */
public interface QuickFixAdapter {
    List<IMarker> getMarkers(Object target);

    /** Display coordinates for the fixes popup; the cursor position by default. */
    default Point getInsertionPoint(Object target) {
        return Display.getCurrent().getCursorLocation();
    }
}
