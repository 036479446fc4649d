/*
 * Node over an external documentation object. Its setters fire "description" and "url".
 * getDescProperty and getUrlProperty create field nodes under those same names, so the same fire
 * also updates those field nodes' "value".
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.ExternalDocumentation;

/**
 * The external documentation of a REST API or of a tag.
 */
public class ExternalDocumentationObservable extends ApiPropertyObservable<ExternalDocumentation> implements ApiFieldParent {

    ExternalDocumentationObservable(ExternalDocumentation externalDocs) {
        // No parent is set here; until the owner calls setParent, getPath answers "" and
        // getGloopResolver answers null.
        super(externalDocs);
    }

    public String getDescription() {
        return getModel().getDescription();
    }

    public void setDescription(String description) {
        setAndFire("description", getDescription(), getModel()::setDescription, description);
    }

    public String getUrl() {
        return getModel().getUrl();
    }

    public void setUrl(String url) {
        setAndFire("url", getUrl(), getModel()::setUrl, url);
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
