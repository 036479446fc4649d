// Small working replacement of the maker's UI library (controls), written from its callers.
package io.toro.coder.ui.control;

import java.util.Set;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;

/** Strips contributions with the given ids each time the menu is about to show. */
public final class MenuFilter {
    private MenuFilter() {
    }

    public static void filter(MenuManager menuManager, String... ids) {
        Set<String> excluded = Set.of(ids);
        menuManager.addMenuListener(manager -> {
            for (IContributionItem item : manager.getItems()) {
                if (item.getId() != null && excluded.contains(item.getId())) {
                    manager.remove(item);
                }
            }
        });
    }
}
