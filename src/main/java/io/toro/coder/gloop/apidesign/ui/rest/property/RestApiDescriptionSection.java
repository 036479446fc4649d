/*
 * Property-sheet section that shows and edits the description text of REST API elements (paths,
 * operations, parameters, responses and external documentation), and shows the service bound to an
 * operation. setProperty swaps a container element for its own description field observable before
 * handing it to the base section. setTitle picks the label text, icon and tooltip from the field's
 * name and the type of its parent. isModifiable marks operation services read only and leaves
 * every other property editable.
 */
package io.toro.coder.gloop.apidesign.ui.rest.property;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.ui.property.AbstractPropertyCommentsSection;
import io.toro.coder.ui.CoderUIPlugin;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.CLabel;

public class RestApiDescriptionSection extends AbstractPropertyCommentsSection<ApiPropertyObservable<?>> {

    public RestApiDescriptionSection() {
        // Passes the property name "value" to the base section.
        setProperyName("value");
    }

    @Override
    protected void setTitle(CLabel titleLbl, ApiPropertyObservable<?> property) {
        // Field observables, such as the description fields that setProperty unwraps, get a label
        // made from their field name.
        if (property instanceof ApiFieldPropertyObservable) {
            ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) property;
            // The field name is capitalized for display, so "description" becomes "Description".
            titleLbl.setText(StringUtils.capitalize(fieldProperty.getProperty()));
            // The icon key is built from the field name, so "description" looks up
            // "rest_description".
            titleLbl.setImage(CoderUIPlugin.getImage("rest_" + fieldProperty.getProperty()));

            // Description tooltips depend on which kind of element owns the field; a parent
            // matching none of these types leaves the tooltip unset.
            if ("description".equals(fieldProperty.getProperty())) {
                if (property.getParent() instanceof PathObservable) {
                    titleLbl.setToolTipText(
                            "An optional string description, intended to apply to all operations in this path. "
                                    + "[CommonMark](http://commonmark.org/) syntax may be used for rich text representation.");
                }
                if (property.getParent() instanceof OperationObservable) {
                    titleLbl.setToolTipText("A verbose explanation of the operation behavior. "
                            + "[CommonMark](http://commonmark.org/) syntax may be used for rich text representation.");
                }
                if (property.getParent() instanceof OperationParameterObservable) {
                    titleLbl.setToolTipText("A brief description of the parameter. This could contain examples of use. "
                            + "[CommonMark](http://commonmark.org/) syntax may be used for rich text representation.");
                }
                if (property.getParent() instanceof OperationResponseObservable) {
                    titleLbl.setToolTipText("A short description of the response. "
                            + "[CommonMark](http://commonmark.org/) syntax may be used for rich text representation.");
                }
                if (property.getParent() instanceof ExternalDocumentationObservable) {
                    titleLbl.setToolTipText(
                            "A short description of the target documentation. "
                                    + "[CommonMark](http://commonmark.org/) syntax may be used for rich text representation.");
                }
            }
        }
        // Operation services are labelled by location and icon type rather than by a field name.
        if (property instanceof OperationServiceObservable) {
            String location = ((OperationServiceObservable) property).getOperationLocation();
            String type = ((OperationServiceObservable) property).getOperationType();
            // A null location falls back to the text "Service".
            titleLbl.setText(StringUtils.defaultString(location, "Service"));
            titleLbl.setImage(CoderUIPlugin.getImage(type));
            titleLbl.setToolTipText(
                    "This is the Gloop Service that is to be called when a request is made to the URL represented by the Operation.");
        }
    }

    @Override
    protected boolean isModifiable(ApiPropertyObservable<?> property) {
        // Only the operation service is shown read only; descriptions and any other property can
        // be edited.
        return !(property instanceof OperationServiceObservable);
    }

    @Override
    public void setProperty(ApiPropertyObservable<?> property) {
        // Container elements are replaced by their description field, so the base section edits
        // that field's "value" rather than the container.
        if (property instanceof PathObservable) {
            super.setProperty(((PathObservable) property).getDescProperty());
        } else if (property instanceof OperationObservable) {
            super.setProperty(((OperationObservable) property).getDescProperty());
        } else if (property instanceof OperationParameterObservable) {
            // Parameters expose their description through getDescriptionProperty; the other
            // containers use getDescProperty.
            super.setProperty(((OperationParameterObservable) property).getDescriptionProperty());
        } else if (property instanceof OperationResponseObservable) {
            super.setProperty(((OperationResponseObservable) property).getDescProperty());
        } else if (property instanceof ExternalDocumentationObservable) {
            super.setProperty(((ExternalDocumentationObservable) property).getDescProperty());
        }else {
            super.setProperty(property);
        }
    }

}
