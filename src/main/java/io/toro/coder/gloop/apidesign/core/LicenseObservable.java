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
        String old = getName();
        getModel().setName(name);
        fire("name", old, name);
    }

    public String getUrl() {
        return getModel().getUrl();
    }

    public void setUrl(String url) {
        String old = getUrl();
        getModel().setUrl(url);
        fire("url", old, url);
    }

    @Override
    protected String getPathSegment() {
        return "license";
    }
}
