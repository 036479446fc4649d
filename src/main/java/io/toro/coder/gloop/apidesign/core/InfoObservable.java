/*
 * Node over a REST API's info object, placed under the REST API node with the segment "info". It
 * builds the license and contact nodes once, parented to itself, so their paths are "info/license"
 * and "info/contact". The setters for version, title, terms of service and description write the
 * model and fire by property name.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.Info;

/**
 * The general information of a REST API, bound to the General page as bean properties.
 */
public class InfoObservable extends ApiPropertyObservable<Info> {

    private final LicenseObservable license;
    private final ContactObservable contact;

    InfoObservable(RestApiObservable restApi, Info info) {
        super(info);
        setParent(restApi);
        // The license and contact objects are read only here. If the model later receives new
        // License or Contact objects, these nodes still point at the old ones. If either is null,
        // the getters of that node throw NullPointerException.
        license = new LicenseObservable(this, info.getLicense());
        contact = new ContactObservable(this, info.getContact());
    }

    public String getVersion() {
        return getModel().getVersion();
    }

    public void setVersion(String version) {
        setAndFire("version", getVersion(), getModel()::setVersion, version);
    }

    public String getTitle() {
        return getModel().getTitle();
    }

    public void setTitle(String title) {
        setAndFire("title", getTitle(), getModel()::setTitle, title);
    }

    public String getTermsOfService() {
        return getModel().getTermsOfService();
    }

    public void setTermsOfService(String termsOfService) {
        setAndFire("termsOfService", getTermsOfService(), getModel()::setTermsOfService, termsOfService);
    }

    public String getDescription() {
        return getModel().getDescription();
    }

    public void setDescription(String description) {
        setAndFire("description", getDescription(), getModel()::setDescription, description);
    }

    public LicenseObservable getLicenseObservable() {
        return license;
    }

    public ContactObservable getContactObservable() {
        return contact;
    }

    @Override
    protected String getPathSegment() {
        return "info";
    }
}
