// Small working replacement of the maker's library: a typed, named gloop property (scalar or
// array) with its default value; renders values as JSON, XML and YAML and reads JSON and XML.
package io.toro.gloop.object.property;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.GloopObjectRegistry;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public abstract class GloopObject<T> implements Cloneable {
    protected static final ObjectMapper MAPPER = new ObjectMapper().configure(SerializationFeature.INDENT_OUTPUT, false);

    private String name;
    private String comments;
    private boolean array;
    private Object defaultValue;

    protected GloopObject(String name) {
        this.name = name;
    }

    /** The registered type name, e.g. "string" or "model". */
    public abstract String getType();

    /** The Java class of one value. */
    protected abstract Class<T> getValueClass();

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

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    /** One value of T, or a List of them for an array; null when unset. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getValue() {
        return defaultValue;
    }

    @Override
    public GloopObject<T> clone() {
        try {
            @SuppressWarnings("unchecked")
            GloopObject<T> copy = (GloopObject<T>) super.clone();
            if (defaultValue instanceof List) {
                copy.defaultValue = new ArrayList<>((List<?>) defaultValue);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- values

    /** The value as a JSON tree (objects for models, arrays for arrays). */
    protected JsonNode valueNode() {
        if (defaultValue != null) {
            return MAPPER.valueToTree(defaultValue);
        }
        return array ? JsonNodeFactory.instance.arrayNode() : JsonNodeFactory.instance.nullNode();
    }

    /** The value as JSON, wrapped in an object keyed by the name when withName is set. */
    public String asJson(boolean pretty, boolean withName) {
        JsonNode node = valueNode();
        if (withName) {
            node = JsonNodeFactory.instance.objectNode().set(name, node);
        }
        try {
            return pretty ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(node) : MAPPER.writeValueAsString(node);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value as an XML element named after this object. withComments writes the comments as XML
     * comments, namespaces (prefix to URI) are declared on the element, a fragment has no XML
     * declaration, pretty indents by two spaces.
     */
    public String asXml(boolean withComments, Map<String, String> namespaces, boolean fragment, boolean pretty) {
        StringBuilder out = new StringBuilder();
        if (!fragment) {
            out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(pretty ? "\n" : "");
        }
        StringBuilder attributes = new StringBuilder();
        namespaces.forEach((prefix, uri) -> attributes.append(" xmlns").append(prefix.isEmpty() ? "" : ":" + prefix)
                .append("=\"").append(escape(uri)).append('"'));
        writeXml(out, name, valueNode(), attributes.toString(), withComments ? comments : null, pretty, 0);
        return out.toString();
    }

    /** The value as YAML: block style when pretty, else flow style. */
    public String asYaml(boolean pretty) {
        JsonNode node = valueNode();
        if (!pretty || !node.isContainerNode() || node.isEmpty()) {
            return node.toString();
        }
        StringBuilder out = new StringBuilder();
        writeYaml(out, node, 0);
        return out.toString();
    }

    private static void writeXml(StringBuilder out, String tag, JsonNode node, String attributes, String comment,
            boolean pretty, int depth) {
        String indent = pretty ? "  ".repeat(depth) : "";
        String nl = pretty ? "\n" : "";
        if (node.isArray()) {
            Iterator<JsonNode> items = node.elements();
            if (!items.hasNext()) {
                out.append(indent).append('<').append(tag).append(attributes).append("/>").append(nl);
            }
            while (items.hasNext()) {
                writeXml(out, tag, items.next(), attributes, comment, pretty, depth);
                comment = null;
            }
            return;
        }
        if (comment != null && !comment.isEmpty()) {
            out.append(indent).append("<!-- ").append(comment.replace("--", "- -")).append(" -->").append(nl);
        }
        out.append(indent).append('<').append(tag).append(attributes);
        if (node.isObject()) {
            out.append('>').append(nl);
            node.fields().forEachRemaining(e -> writeXml(out, e.getKey(), e.getValue(), "", null, pretty, depth + 1));
            out.append(indent).append("</").append(tag).append('>').append(nl);
        } else if (node.isNull()) {
            out.append("/>").append(nl);
        } else {
            out.append('>').append(escape(node.asText())).append("</").append(tag).append('>').append(nl);
        }
    }

    private static void writeYaml(StringBuilder out, JsonNode node, int depth) {
        String indent = "  ".repeat(depth);
        if (node.isObject()) {
            node.fields().forEachRemaining(e -> {
                out.append(indent).append(yamlKey(e.getKey())).append(':');
                yamlValue(out, e.getValue(), depth);
            });
        } else {
            node.elements().forEachRemaining(item -> {
                out.append(indent).append('-');
                yamlValue(out, item, depth);
            });
        }
    }

    private static void yamlValue(StringBuilder out, JsonNode value, int depth) {
        if (value.isContainerNode() && !value.isEmpty()) {
            out.append('\n');
            writeYaml(out, value, depth + 1);
        } else {
            out.append(' ').append(value.isNull() ? "null" : value.toString()).append('\n');
        }
    }

    private static String yamlKey(String key) {
        return key.matches("[A-Za-z_][A-Za-z0-9_\\-]*") ? key : JsonNodeFactory.instance.textNode(key).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- reading values

    /** A gloop object whose structure and values are those of the JSON text. */
    public static GloopObject<?> fromJson(String json) throws GloopException {
        try {
            JsonNode node = MAPPER.readTree(json);
            if (node == null || node.isMissingNode()) {
                throw new GloopException("Empty JSON");
            }
            return fromValue("json", node);
        } catch (JsonProcessingException e) {
            throw new GloopException("Invalid JSON: " + e.getOriginalMessage(), e);
        }
    }

    /** A gloop object whose structure and values are those of the XML element. */
    public static GloopObject<?> fromXml(String xml) throws GloopException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return fromValue(root.getTagName(), xmlToNode(root));
        } catch (Exception e) {
            throw new GloopException("Invalid XML: " + e.getMessage(), e);
        }
    }

    private static JsonNode xmlToNode(Element element) {
        Map<String, List<JsonNode>> children = new LinkedHashMap<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.computeIfAbsent(((Element) child).getTagName(), k -> new ArrayList<>()).add(xmlToNode((Element) child));
            }
        }
        if (children.isEmpty()) {
            return JsonNodeFactory.instance.textNode(element.getTextContent());
        }
        ObjectNode object = JsonNodeFactory.instance.objectNode();
        children.forEach((tag, values) -> {
            if (values.size() == 1) {
                object.set(tag, values.get(0));
            } else {
                object.set(tag, JsonNodeFactory.instance.arrayNode().addAll(values));
            }
        });
        return object;
    }

    private static GloopObject<?> fromValue(String name, JsonNode node) {
        if (node.isArray()) {
            JsonNode first = node.size() > 0 ? node.get(0) : JsonNodeFactory.instance.nullNode();
            GloopObject<?> item = fromValue(name, first);
            item.setArray(true);
            if (!(item instanceof GloopModel)) {
                List<Object> values = new ArrayList<>();
                node.forEach(v -> values.add(scalar(v)));
                item.setDefaultValue(values);
            }
            return item;
        }
        if (node.isObject()) {
            GloopModel model = new GloopModel(name);
            node.fields().forEachRemaining(e -> model.getGloopProperties().add(fromValue(e.getKey(), e.getValue())));
            return model;
        }
        String type = node.isBoolean() ? "boolean" : node.isIntegralNumber() ? (node.canConvertToInt() ? "integer" : "long")
                : node.isNumber() ? "double" : "string";
        GloopObject<?> object = GloopObjectRegistry.getRegisteredObjectByType(type, name);
        object.setDefaultValue(scalar(node));
        return object;
    }

    private static Object scalar(JsonNode node) {
        return node.isNull() ? null : node.isBoolean() ? node.booleanValue() : node.isNumber() ? node.numberValue() : node.asText();
    }

    // ---- definitions (the persisted form in .gloop and .model files)

    /** The definition of this object: name, type, array, comments and default value. */
    public ObjectNode toDefinition() {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put("name", name);
        node.put("type", getType());
        if (array) {
            node.put("array", true);
        }
        if (comments != null) {
            node.put("comments", comments);
        }
        if (defaultValue != null) {
            node.set("defaultValue", MAPPER.valueToTree(defaultValue));
        }
        return node;
    }

    /** Reads a definition written by toDefinition. */
    public static GloopObject<?> fromDefinition(JsonNode node) throws GloopException {
        if (node == null || !node.isObject() || !node.path("type").isTextual()) {
            throw new GloopException("Invalid gloop object definition: " + node);
        }
        GloopObject<?> object = GloopObjectRegistry.getRegisteredObjectByType(node.get("type").asText(), node.path("name").asText(null));
        if (object == null) {
            throw new GloopException("Unknown gloop object type '" + node.get("type").asText() + "'");
        }
        object.setArray(node.path("array").asBoolean(false));
        object.setComments(node.path("comments").asText(null));
        object.readDefinition((ObjectNode) node);
        return object;
    }

    protected void readDefinition(ObjectNode node) throws GloopException {
        JsonNode value = node.get("defaultValue");
        if (value == null || value.isNull()) {
            return;
        }
        try {
            if (array && value.isArray()) {
                List<Object> values = new ArrayList<>();
                for (JsonNode item : (ArrayNode) value) {
                    values.add(MAPPER.treeToValue(item, getValueClass()));
                }
                defaultValue = values;
            } else {
                defaultValue = MAPPER.treeToValue(value, getValueClass());
            }
        } catch (JsonProcessingException e) {
            throw new GloopException("Invalid default value of '" + name + "': " + e.getOriginalMessage(), e);
        }
    }
}
