// Small working replacement of the maker's library: a REST API (.api file).
package io.toro.gloop.api.rest;

import io.toro.gloop.api.Api;

import java.util.ArrayList;
import java.util.List;

public class RestApi extends Api {
    private String basePath;
    private Info info;
    private ExternalDocumentation externalDocs;
    private List<Tag> tags = new ArrayList<>();
    private List<Path> paths = new ArrayList<>();

    @Override
    public String getType() {
        return "rest";
    }

    public String getBasePath() {
        return basePath;
    }

    /** A base path always starts with "/" ("orders" becomes "/orders"). */
    public void setBasePath(String basePath) {
        this.basePath = basePath == null || basePath.isEmpty() || basePath.startsWith("/") ? basePath : "/" + basePath;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public ExternalDocumentation getExternalDocs() {
        return externalDocs;
    }

    public void setExternalDocs(ExternalDocumentation externalDocs) {
        this.externalDocs = externalDocs;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<Path> getPaths() {
        return paths;
    }

    public void setPaths(List<Path> paths) {
        this.paths = paths;
    }
}
