/*
 * Observable over one tag of a REST API. Name and description edits go through setAndFire. The tag
 * owns an external documentation observable parented to it, so walks up the tree climb from the
 * documentation through the tag to its API.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.Tag;

/**
 * A tag declared by a REST API, with its external documentation.
 */
public class TagObservable extends ApiPropertyObservable<Tag> {

    private final ExternalDocumentationObservable externalDocs;

    TagObservable(Tag tag) {
        super(tag);
        externalDocs = new ExternalDocumentationObservable(tag.getExternalDocs());
        // Without this parent link, ancestor lookups and path segments from the documentation
        // would stop short of the tag.
        externalDocs.setParent(this);
    }

    public String getName() {
        return getModel().getName();
    }

    public void setName(String name) {
        setAndFire("name", getName(), getModel()::setName, name);
    }

    public String getDescription() {
        return getModel().getDescription();
    }

    public void setDescription(String description) {
        setAndFire("description", getDescription(), getModel()::setDescription, description);
    }

    public ExternalDocumentationObservable getExternalDocumentationObservable() {
        return externalDocs;
    }

    /** The API declaring this tag, or null. */
    public RestApiObservable getRestApi() {
        return getParent() instanceof RestApiObservable ? (RestApiObservable) getParent() : null;
    }

    @Override
    protected String getPathSegment() {
        RestApiObservable restApi = getRestApi();
        // The segment is the tag's index in its API's tag list: the third tag gives "tags[2]". A
        // tag with no API, or missing from that list, gives "tags[-1]".
        return "tags[" + (restApi == null ? -1 : restApi.getTagsObservable().indexOf(this)) + "]";
    }
}
