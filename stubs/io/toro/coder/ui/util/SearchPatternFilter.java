// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.dialogs.SearchPattern;

/** A filter driven by a search pattern; an empty pattern lets everything through. */
public abstract class SearchPatternFilter extends ViewerFilter {
    private final SearchPattern searchPattern = new SearchPattern();
    private boolean hasPattern;

    public void setPattern(String pattern) {
        hasPattern = pattern != null && !pattern.isEmpty();
        searchPattern.setPattern(hasPattern ? pattern : "");
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return !hasPattern || select(viewer, searchPattern, parentElement, element);
    }

    public abstract boolean select(Viewer viewer, SearchPattern searchPattern, Object parentElement, Object element);

    /** Asks the function about elements of the given type; any other element is kept. */
    public static <T> SearchPatternFilter filter(Class<T> type, BiFunction<SearchPattern, T, Boolean> function) {
        return new SearchPatternFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                return !type.isInstance(element) || select(viewer, getSearchPattern(), parentElement, element);
            }

            @Override
            public boolean select(Viewer viewer, SearchPattern searchPattern, Object parentElement, Object element) {
                return function.apply(searchPattern, type.cast(element));
            }
        };
    }

    protected SearchPattern getSearchPattern() {
        return searchPattern;
    }
}
