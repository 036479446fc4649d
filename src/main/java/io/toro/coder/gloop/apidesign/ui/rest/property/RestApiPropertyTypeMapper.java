/*
 * Maps a selection to the class that the tabbed property framework uses to choose sections.
 * Description and summary fields map to the DescriptionApiProperty and SummaryApiProperty marker
 * interfaces. Any other element maps through AbstractTypeMapper, which gives its runtime class.
 */
package io.toro.coder.gloop.apidesign.ui.rest.property;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.views.properties.tabbed.AbstractTypeMapper;

public class RestApiPropertyTypeMapper extends AbstractTypeMapper {

    @Override
    public Class<?> mapType(Object object) {
        // Only the first element of a structured selection decides the type.
        if (object instanceof IStructuredSelection) {
            return checkProperty(((IStructuredSelection) object).getFirstElement());
        }
        return checkProperty(object);

    }

    private Class<?> checkProperty(Object object) {
        // An empty selection has a null first element and maps to Object.class.
        if (object == null) {
            return Object.class;
        }
        if (object instanceof ApiFieldPropertyObservable) {
            ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) object;
            if ("description".equals(fieldProperty.getProperty())) {
                return DescriptionApiProperty.class;
            } 
            if ("summary".equals(fieldProperty.getProperty())) {
                return SummaryApiProperty.class;
            }
        }
        // Anything else, including field observables with other names, gets its own class from the
        // base mapper.
        return super.mapType(object);

    }

}
