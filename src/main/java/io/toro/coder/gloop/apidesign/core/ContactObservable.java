/*
 * Node over a REST API's contact, placed under the info node with the segment "contact". Each
 * setter reads the current value, writes the model and fires "name", "url" or "email" with the old
 * and new values.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.Contact;

/**
 * The contact of a REST API, bound to the General page as bean properties.
 */
public class ContactObservable extends ApiPropertyObservable<Contact> {

    ContactObservable(InfoObservable info, Contact contact) {
        super(contact);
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

    public String getEmail() {
        return getModel().getEmail();
    }

    public void setEmail(String email) {
        setAndFire("email", getEmail(), getModel()::setEmail, email);
    }

    @Override
    protected String getPathSegment() {
        return "contact";
    }
}
