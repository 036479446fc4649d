// Small working replacement of the maker's library: licence of an API.
package io.toro.gloop.api.rest;

public class License {
    private String name;
    private String url;

    public License() {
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
}
