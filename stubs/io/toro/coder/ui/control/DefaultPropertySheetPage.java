// Small working replacement of the maker's UI library (controls), written from its callers.
package io.toro.coder.ui.control;

import org.eclipse.ui.views.properties.PropertySheetPage;

/** The standard property sheet page (properties of the selection's IPropertySource adapters). */
public class DefaultPropertySheetPage extends PropertySheetPage {
}
