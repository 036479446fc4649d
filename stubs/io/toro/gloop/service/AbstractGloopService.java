// Small working replacement of the maker's library: a gloop service (.gloop file, JSON with name,
// comments, input and output models). Other members of a read file are kept when it is written back.
package io.toro.gloop.service;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public abstract class AbstractGloopService {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String name;
    private String namespace;
    private String comments;
    private GloopModel input = new GloopModel("input");
    private GloopModel output = new GloopModel("output");
    private ObjectNode content = JsonNodeFactory.instance.objectNode();

    protected AbstractGloopService(String name) {
        this.name = name;
    }

    public static AbstractGloopService unmarshall(String text) throws GloopException {
        JsonNode node;
        try {
            node = MAPPER.readTree(text);
        } catch (JsonProcessingException e) {
            throw new GloopException("Invalid gloop service: " + e.getOriginalMessage(), e);
        }
        if (node == null || !node.isObject()) {
            throw new GloopException("Invalid gloop service: not a JSON object");
        }
        AbstractGloopService service = new GloopService(node.path("name").asText(null));
        service.content = (ObjectNode) node;
        service.comments = node.path("comments").asText(null);
        service.input = readModel(node.get("input"), "input");
        service.output = readModel(node.get("output"), "output");
        return service;
    }

    private static GloopModel readModel(JsonNode node, String name) throws GloopException {
        if (node == null || node.isNull()) {
            return new GloopModel(name);
        }
        GloopObject<?> model = GloopObject.fromDefinition(node);
        if (!(model instanceof GloopModel)) {
            throw new GloopException("The " + name + " of a gloop service must be a model");
        }
        return (GloopModel) model;
    }

    public String marshall() {
        ObjectNode node = content.deepCopy();
        node.put("name", name);
        if (comments != null) {
            node.put("comments", comments);
        } else {
            node.remove("comments");
        }
        node.set("input", input.toDefinition());
        node.set("output", output.toDefinition());
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(node);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public GloopModel getInput() {
        return input;
    }

    public void setInput(GloopModel input) {
        this.input = input;
    }

    public GloopModel getOutput() {
        return output;
    }

    public void setOutput(GloopModel output) {
        this.output = output;
    }

    /** The namespace the service was resolved by, or null for a service made in memory. */
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /** The key of the service's icon image. */
    public String getIconName() {
        return "gloop";
    }
}
