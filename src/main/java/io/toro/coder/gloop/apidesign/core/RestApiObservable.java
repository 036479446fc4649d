/*
 * Builds and holds the top of a REST API's observable tree. The constructor wraps the info and
 * external documentation, and mirrors the model's path and tag lists in ModelLists. These build
 * each element through RestApiObservableFactory, map it back to its model, give it this API as
 * parent, and fire "paths" or "tags" when the list changes. Operations share serviceModels to look
 * up the models of the service they are bound to by its name. The factory fills in missing info,
 * license, contact and external docs before calling this constructor, so the wrappers here get
 * non-null models.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.Info;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.api.rest.Tag;
import io.toro.gloop.resolver.GloopResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * The root of a REST API's observables. Built by {@link RestApiObservableFactory#make}.
 */
public class RestApiObservable extends ApiObservable<RestApi> {

    private final InfoObservable info;
    private final ExternalDocumentationObservable externalDocs;
    private final ModelList<PathObservable, Path> paths;
    private final ModelList<TagObservable, Tag> tags;
    /** The models of each service the operations are bound to, by its name (the operations' location). */
    final Map<String, OperationObservable.ServiceModels> serviceModels = new HashMap<>();

    RestApiObservable(GloopResolver gloopResolver, RestApi api) {
        super(gloopResolver, api);
        // The info wrapper receives this API directly, while the external docs wrapper gets its
        // parent set afterwards.
        info = new InfoObservable(this, api.getInfo());
        externalDocs = new ExternalDocumentationObservable(api.getExternalDocs());
        externalDocs.setParent(this);
        // Each existing path model is wrapped through makePath, which also builds the observables
        // of the operations already in its slots.
        paths = new ModelList<>(api.getPaths(), path -> RestApiObservableFactory.makePath(this, path), PathObservable::getModel,
                path -> path.setParent(this), () -> fire("paths", null, api.getPaths()));
        tags = new ModelList<>(api.getTags(), tag -> RestApiObservableFactory.makeTag(this, tag), TagObservable::getModel,
                tag -> tag.setParent(this), () -> fire("tags", null, api.getTags()));
    }

    public String getBasePath() {
        return getModel().getBasePath();
    }

    public void setBasePath(String basePath) {
        String old = getBasePath();
        getModel().setBasePath(basePath);
        // The new value is read back from the model after the setter, not taken from the argument.
        fire("basePath", old, getBasePath());
    }

    public Info getInfo() {
        return getModel().getInfo();
    }

    public InfoObservable getInfoObservable() {
        return info;
    }

    public ExternalDocumentationObservable getExternalDocumentationObservable() {
        return externalDocs;
    }

    public List<Path> getPaths() {
        return getModel().getPaths();
    }

    public IObservableList<PathObservable> getPathsObservable() {
        return paths;
    }

    /**
     * Returns the same ModelList as getPathsObservable. PathObservable uses it to find its index
     * for its path segment.
     */
    public List<PathObservable> getListPath() {
        return paths;
    }

    public List<Tag> getTags() {
        return getModel().getTags();
    }

    public WritableList<TagObservable> getTagsObservable() {
        return tags;
    }
}
