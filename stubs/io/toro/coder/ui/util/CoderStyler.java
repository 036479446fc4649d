// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;

public final class CoderStyler {
    private CoderStyler() {
    }

    public static Styler getGrayStyler() {
        return StyledString.QUALIFIER_STYLER;
    }
}
