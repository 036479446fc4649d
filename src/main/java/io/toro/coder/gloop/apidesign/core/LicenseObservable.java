/*
 * Node over the licence, placed under info with the segment "license". Its name and url setters
 * write the model and fire.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.License;

/**
 * The licence of a REST API, bound to the General page as bean properties.
 */
public class LicenseObservable extends ApiPropertyObservable<License> {

    LicenseObservable(InfoObservable info, License license) {
        super(license);
        setParent(info);
    }

    public String getName() {
        return getModel().getName();
    }

    public void setName(String name) {
        setAndFire("name", getName(), getModel()::setName, name);
    }

    public String getUrl() {
        return getModel().getUrl();
    }

    public void setUrl(String url) {
        setAndFire("url", getUrl(), getModel()::setUrl, url);
    }

    @Override
    protected String getPathSegment() {
        return "license";
    }
}
