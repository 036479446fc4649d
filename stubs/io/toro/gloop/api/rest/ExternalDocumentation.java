// Small working replacement of the maker's library: link to further documentation.
package io.toro.gloop.api.rest;

public class ExternalDocumentation {
    private String url;
    private String description;

    public ExternalDocumentation() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
