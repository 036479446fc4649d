// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.control.tab;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/** The platform's tabbed property sheet, with tabs and sections from the contributor's id. */
public class TabbedPropertySheetPage extends org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage {
    public TabbedPropertySheetPage(ITabbedPropertySheetPageContributor contributor) {
        super(contributor);
    }
}
