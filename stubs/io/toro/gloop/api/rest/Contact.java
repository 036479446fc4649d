// Small working replacement of the maker's library: contact details of an API.
package io.toro.gloop.api.rest;

public class Contact {
    private String name;
    private String url;
    private String email;

    public Contact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
