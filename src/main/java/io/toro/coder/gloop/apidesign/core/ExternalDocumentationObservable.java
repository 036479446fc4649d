package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.ExternalDocumentation;

/**
 * The external documentation of a REST API or of a tag.
 */
public class ExternalDocumentationObservable extends ApiPropertyObservable<ExternalDocumentation> implements ApiFieldParent {

    ExternalDocumentationObservable(ExternalDocumentation externalDocs) {
        super(externalDocs);
    }

    public String getDescription() {
        return getModel().getDescription();
    }

    public void setDescription(String description) {
        String old = getDescription();
        getModel().setDescription(description);
        fire("description", old, description);
    }

    public String getUrl() {
        return getModel().getUrl();
    }

    public void setUrl(String url) {
        String old = getUrl();
        getModel().setUrl(url);
        fire("url", old, url);
    }

    public ApiFieldPropertyObservable<ExternalDocumentation> getDescProperty() {
        return field("description");
    }

    public ApiFieldPropertyObservable<ExternalDocumentation> getUrlProperty() {
        return field("url");
    }

    @Override
    protected String getPathSegment() {
        return "externalDocs";
    }
}
