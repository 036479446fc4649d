// Small working replacement of the maker's library: a gloop model, a property holding properties.
// A reference model names another model (a namespace); once resolved it shows that model's
// properties. A .model file is the JSON definition of one model (marshall/unmarshall).
package io.toro.gloop.object.property;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GloopModel extends GloopObject<Object> {
    private List<GloopObject<?>> properties = new ArrayList<>();
    private String reference;
    private GloopModel referenceModel;

    public GloopModel(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "model";
    }

    @Override
    protected Class<Object> getValueClass() {
        return Object.class;
    }

    /** The properties: those of the referenced model once it is loaded. */
    public List<GloopObject<?>> getGloopProperties() {
        return referenceModel != null ? referenceModel.getGloopProperties() : properties;
    }

    public Iterable<GloopObject<?>> children() {
        return getGloopProperties();
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
        this.referenceModel = null;
    }

    public boolean isReference() {
        return reference != null;
    }

    public boolean isReferenceModelLoaded() {
        return referenceModel != null;
    }

    public void setReferenceModel(GloopModel referenceModel) {
        this.referenceModel = referenceModel;
    }

    /** Loads the referenced model through the resolver; false when it cannot be found or read. */
    public boolean resolveModel(GloopResolver resolver) {
        if (reference == null || resolver == null) {
            return false;
        }
        try {
            referenceModel = resolver.resolveModel(reference);
        } catch (GloopException e) {
            referenceModel = null;
        }
        return referenceModel != null;
    }

    /** A deep copy; a loaded referenced model is not kept (it is resolved again on demand). */
    @Override
    public GloopModel clone() {
        GloopModel copy = (GloopModel) super.clone();
        copy.referenceModel = null;
        copy.properties = new ArrayList<>();
        properties.forEach(p -> copy.properties.add(p.clone()));
        return copy;
    }

    /** A deep copy that also copies the loaded referenced model. */
    public GloopModel cloneWithReference() {
        GloopModel copy = clone();
        copy.referenceModel = referenceModel == null ? null : referenceModel.cloneWithReference();
        return copy;
    }

    @Override
    protected JsonNode valueNode() {
        ObjectNode object = JsonNodeFactory.instance.objectNode();
        for (GloopObject<?> property : getGloopProperties()) {
            object.set(property.getName(), property.valueNode());
        }
        return isArray() ? JsonNodeFactory.instance.arrayNode().add(object) : object;
    }

    @Override
    public ObjectNode toDefinition() {
        ObjectNode node = super.toDefinition();
        if (reference != null) {
            node.put("reference", reference);
        } else {
            ArrayNode list = node.putArray("properties");
            properties.forEach(p -> list.add(p.toDefinition()));
        }
        return node;
    }

    @Override
    protected void readDefinition(ObjectNode node) throws GloopException {
        reference = node.path("reference").asText(null);
        for (JsonNode property : node.path("properties")) {
            properties.add(GloopObject.fromDefinition(property));
        }
    }

    /** The .model file content of this model. */
    public String marshall() {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(toDefinition());
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a .model file. */
    public static GloopModel unmarshall(String content) throws GloopException {
        try {
            GloopObject<?> object = GloopObject.fromDefinition(MAPPER.readTree(content));
            if (!(object instanceof GloopModel)) {
                throw new GloopException("Not a model definition");
            }
            return (GloopModel) object;
        } catch (JsonProcessingException e) {
            throw new GloopException("Invalid model: " + e.getOriginalMessage(), e);
        }
    }
}
