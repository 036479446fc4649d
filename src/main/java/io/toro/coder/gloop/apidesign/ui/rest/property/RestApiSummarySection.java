/*
 * Property-sheet section that edits the summary text of REST paths and operations in a source-only
 * markdown viewer. setProperty swaps a path or operation for its summary field observable before
 * the base section receives it. setTitle then labels the field by its name and sets a tooltip
 * based on the parent's type.
 */
package io.toro.coder.gloop.apidesign.ui.rest.property;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.ui.property.AbstractPropertyCommentsSection;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.markdown.MarkdownViewer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.CLabel;

public class RestApiSummarySection extends AbstractPropertyCommentsSection<ApiPropertyObservable<?>> {

    public RestApiSummarySection() {
        // SOURCE_ONLY asks the base section for a markdown viewer that shows only the source text.
        super(MarkdownViewer.Layout.SOURCE_ONLY);
        // Passes the property name "value" to the base section.
        setProperyName("value");
    }

    @Override
    protected void setTitle(CLabel titleLbl, ApiPropertyObservable<?> property) {
        if (property instanceof ApiFieldPropertyObservable) {
            ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) property;
            // A field named "summary" gets the label "Summary" and the icon key "rest_summary".
            titleLbl.setText(StringUtils.capitalize(fieldProperty.getProperty()));
            titleLbl.setImage(CoderUIPlugin.getImage("rest_" + fieldProperty.getProperty()));

            if ("summary".equals(fieldProperty.getProperty())) {
                // A parent that is neither a path nor an operation leaves the tooltip unset.
                if (property.getParent() instanceof PathObservable) {
                    titleLbl.setToolTipText(
                            "An optional string summary, intended to apply to all operations in this path.");
                }
                if (property.getParent() instanceof OperationObservable) {
                    titleLbl.setToolTipText("A short summary of what the operation does.");
                }
            }
        }
    }

    @Override
    protected boolean isModifiable(ApiPropertyObservable<?> property) {
        // Every property shown in this section can be edited.
        return true;
    }

    @Override
    public void setProperty(ApiPropertyObservable<?> property) {
        // Paths and operations are replaced by their summary field; any other property is passed
        // on unchanged.
        if (property instanceof PathObservable) {
            super.setProperty(((PathObservable) property).getSummaryProperty());
        } else if (property instanceof OperationObservable) {
            super.setProperty(((OperationObservable) property).getSummaryProperty());
        } else {
            super.setProperty(property);
        }
    }

}
