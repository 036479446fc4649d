// Stand-in for the integration server: the documents it builds from a saved .api file (Swagger 2, OpenAPI 3,
// Postman collection, WSDL) and its API explorer page.
package io.toro.integrate.standin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.api.rest.OperationResponse;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.api.soap.SoapApi;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class ApiDocuments {

    private static final ObjectMapper JSON = new ObjectMapper();

    private ApiDocuments() {
    }

    /** swagger.json/.yaml, openapi.json/.yaml or postman.json; null for any other file name. */
    static String restDocument(RestApi api, String namespace, String file, String host) throws JsonProcessingException {
        String basePath = "/api" + normalize(api.getBasePath());
        JsonNode document;
        switch (file.replaceFirst("\\.(json|yaml)$", "")) {
        case "swagger":
            document = openApi(api, namespace, basePath, host, false);
            break;
        case "openapi":
            document = openApi(api, namespace, basePath, host, true);
            break;
        default:
            document = file.equals("postman.json") ? postman(api, namespace, host + basePath) : null;
        }
        if (document == null) {
            return null;
        }
        return file.endsWith(".yaml") ? yaml(document, 0, new StringBuilder()).toString()
                : JSON.writerWithDefaultPrettyPrinter().writeValueAsString(document);
    }

    private static ObjectNode openApi(RestApi api, String namespace, String basePath, String host, boolean v3) {
        ObjectNode doc = JSON.createObjectNode();
        ObjectNode info = v3 ? doc.put("openapi", "3.0.3").putObject("info") : doc.put("swagger", "2.0").putObject("info");
        info.put("title", api.getInfo() != null && api.getInfo().getTitle() != null ? api.getInfo().getTitle() : namespace);
        info.put("version", api.getInfo() != null && api.getInfo().getVersion() != null ? api.getInfo().getVersion() : "");
        if (api.getInfo() != null && api.getInfo().getDescription() != null) {
            info.put("description", api.getInfo().getDescription());
        }
        if (v3) {
            doc.putArray("servers").addObject().put("url", host + basePath);
        } else {
            doc.put("host", host.replaceFirst("^http://", "")).put("basePath", basePath);
        }
        ObjectNode paths = doc.putObject("paths");
        for (Path path : api.getPaths()) {
            ObjectNode pathNode = paths.putObject(normalize(path.getPath()));
            operations(path).forEach((method, operation) -> pathNode.set(method, operation(path, operation, v3)));
        }
        return doc;
    }

    private static ObjectNode operation(Path path, Operation operation, boolean v3) {
        ObjectNode node = JSON.createObjectNode();
        node.put("summary", Objects.toString(operation.getSummary(), Objects.toString(path.getSummary(), "")));
        node.put("description", Objects.toString(operation.getDescription(), Objects.toString(path.getDescription(), "")));
        if (operation.getOperationLocation() != null) {
            node.put("operationId", operation.getOperationLocation());
        }
        node.putArray("tags").addAll(strings(operation.getTags().isEmpty() ? List.of("default") : operation.getTags()));
        if (operation.isDeprecated()) {
            node.put("deprecated", true);
        }
        if (!v3) {
            node.putArray("consumes").addAll(strings(operation.getConsumes()));
            node.putArray("produces").addAll(strings(operation.getProduces()));
        }
        ArrayNode parameters = node.putArray("parameters");
        ObjectNode form = JSON.createObjectNode();
        for (OperationParameter parameter : operation.getParameters()) {
            if (v3 && parameter.getType() == OperationParameterType.FORM) {
                form.putObject(parameter.getName()).put("type", "string").put("description", Objects.toString(parameter.getDescription(), ""));
                continue;
            }
            ObjectNode p = parameters.addObject().put("name", parameter.getName())
                    .put("in", parameter.getType() == OperationParameterType.FORM ? "formData" : parameter.getType().name().toLowerCase())
                    .put("description", Objects.toString(parameter.getDescription(), ""))
                    .put("required", parameter.getType() == OperationParameterType.PATH);
            if (v3) {
                p.putObject("schema").put("type", "string");
            } else {
                p.put("type", "string");
            }
        }
        OperationParameter body = operation.getBodyParameter();
        if (v3 && (body != null || form.size() > 0)) {
            ObjectNode content = node.putObject("requestBody").putObject("content");
            if (form.size() > 0) {
                content.putObject("application/x-www-form-urlencoded").putObject("schema").put("type", "object").set("properties", form);
            }
            if (body != null) {
                for (String type : operation.getConsumes().isEmpty() ? List.of("application/json") : operation.getConsumes()) {
                    content.putObject(type).putObject("schema").put("type", "object").put("description", Objects.toString(body.getDescription(), ""));
                }
            }
        } else if (body != null) {
            parameters.addObject().put("name", body.getName()).put("in", "body").put("required", true)
                    .put("description", Objects.toString(body.getDescription(), "")).putObject("schema").put("type", "object");
        }
        ObjectNode responses = node.putObject("responses");
        for (OperationResponse response : operation.getResponses()) {
            ObjectNode r = responses.putObject(response.getCode() == -1 ? "default" : Integer.toString(response.getCode()))
                    .put("description", Objects.toString(response.getDescription(), ""));
            if (v3 && response.getBody() != null) {
                ObjectNode content = r.putObject("content");
                operation.getProduces().forEach(type -> content.putObject(type).putObject("schema").put("type", "object"));
            } else if (response.getBody() != null) {
                r.putObject("schema").put("type", "object");
            }
        }
        return node;
    }

    private static ObjectNode postman(RestApi api, String namespace, String baseUrl) {
        ObjectNode doc = JSON.createObjectNode();
        doc.putObject("info").put("name", namespace)
                .put("schema", "https://schema.getpostman.com/json/collection/v2.1.0/collection.json");
        ArrayNode items = doc.putArray("item");
        for (Path path : api.getPaths()) {
            operations(path).forEach((method, operation) -> {
                ObjectNode request = items.addObject()
                        .put("name", Objects.toString(operation.getSummary(), method.toUpperCase() + " " + path.getPath()))
                        .putObject("request").put("method", method.toUpperCase());
                StringBuilder url = new StringBuilder(baseUrl + normalize(path.getPath()).replaceAll("\\{([^}]*)\\}", ":$1"));
                String separator = "?";
                ArrayNode header = request.putArray("header");
                for (OperationParameter parameter : operation.getParameters()) {
                    if (parameter.getType() == OperationParameterType.QUERY) {
                        url.append(separator).append(parameter.getName()).append('=');
                        separator = "&";
                    } else if (parameter.getType() == OperationParameterType.HEADER) {
                        header.addObject().put("key", parameter.getName()).put("value", "");
                    }
                }
                if (!operation.getProduces().isEmpty()) {
                    header.addObject().put("key", "Accept").put("value", operation.getProduces().get(0));
                }
                request.put("url", url.toString()).put("description", Objects.toString(operation.getDescription(), ""));
            });
        }
        return doc;
    }

    /** A WSDL 1.1 document listing the SOAP API's operations, bound to document/literal SOAP 1.1. */
    static String wsdl(SoapApi api, String namespace, String address) {
        String name = xml(namespace);
        StringBuilder operations = new StringBuilder();
        StringBuilder bindings = new StringBuilder();
        StringBuilder messages = new StringBuilder();
        for (String operation : api.getOperations()) {
            String op = xml(operation);
            messages.append(String.format("  <wsdl:message name=\"%1$sInput\"/>%n  <wsdl:message name=\"%1$sOutput\"/>%n", op));
            operations.append(String.format("    <wsdl:operation name=\"%1$s\"><wsdl:input message=\"tns:%1$sInput\"/>"
                    + "<wsdl:output message=\"tns:%1$sOutput\"/></wsdl:operation>%n", op));
            bindings.append(String.format("    <wsdl:operation name=\"%1$s\"><soap:operation soapAction=\"%1$s\"/>"
                    + "<wsdl:input><soap:body use=\"literal\"/></wsdl:input><wsdl:output><soap:body use=\"literal\"/></wsdl:output>"
                    + "</wsdl:operation>%n", op));
        }
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n"
                + "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                + " xmlns:tns=\"urn:%1$s\" targetNamespace=\"urn:%1$s\" name=\"%1$s\">%n"
                + "  <wsdl:documentation>%2$s</wsdl:documentation>%n%3$s"
                + "  <wsdl:portType name=\"%1$sPortType\">%n%4$s  </wsdl:portType>%n"
                + "  <wsdl:binding name=\"%1$sBinding\" type=\"tns:%1$sPortType\">%n"
                + "    <soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>%n%5$s  </wsdl:binding>%n"
                + "  <wsdl:service name=\"%1$s\">%n    <wsdl:port name=\"%1$sPort\" binding=\"tns:%1$sBinding\">"
                + "<soap:address location=\"%6$s\"/></wsdl:port>%n  </wsdl:service>%n</wsdl:definitions>%n",
                name, xml(Objects.toString(api.getDocumentation(), "")), messages, operations, bindings, xml(address));
    }

    /** The explorer page: names the spec it was given and follows the selectSpec, showOperation and reloadSpec events. */
    static String explorerPage(String specUrl) throws JsonProcessingException {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>API Explorer</title></head><body>\n"
                + "<h1>API Explorer</h1>\n<p>Spec: <code id=\"spec\"></code></p>\n<p id=\"operation\"></p>\n"
                + "<pre id=\"paths\"></pre>\n<script>\n"
                + "function load(url) {\n  document.getElementById('spec').textContent = url || '(none)';\n  if (!url) return;\n"
                + "  fetch(url).then(r => r.json()).then(doc => {\n    document.getElementById('paths').textContent = Object.keys(doc.paths || {})\n"
                + "      .flatMap(p => Object.keys(doc.paths[p]).map(m => m.toUpperCase() + ' ' + (doc.basePath || '') + p)).join('\\n');\n"
                + "  }).catch(e => { document.getElementById('paths').textContent = String(e); });\n}\n"
                + "document.body.addEventListener('selectSpec', e => load(e.detail.url));\n"
                + "document.body.addEventListener('reloadSpec', e => load(e.detail.url));\n"
                + "document.body.addEventListener('showOperation', e => { document.getElementById('operation').textContent =\n"
                + "  'Operation: ' + e.detail.operationId + ' (tag ' + e.detail.tag + ')'; });\n"
                + "load(" + JSON.writeValueAsString(specUrl).replace("</", "<\\/") + ");\n</script>\n</body></html>\n";
    }

    private static Map<String, Operation> operations(Path path) {
        Map<String, Operation> operations = new LinkedHashMap<>();
        operations.put("get", path.getGet());
        operations.put("put", path.getPut());
        operations.put("post", path.getPost());
        operations.put("delete", path.getDelete());
        operations.put("options", path.getOptions());
        operations.put("head", path.getHead());
        operations.put("patch", path.getPatch());
        operations.put("trace", path.getTrace());
        operations.values().removeIf(Objects::isNull);
        return operations;
    }

    private static ArrayNode strings(List<String> values) {
        ArrayNode array = JSON.createArrayNode();
        values.forEach(array::add);
        return array;
    }

    private static String normalize(String path) {
        return ("/" + Objects.toString(path, "")).replaceAll("/+", "/").replaceAll("(.)/$", "$1");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Block-style YAML of a JSON tree: strings and odd keys double-quoted (JSON quoting is valid YAML). */
    private static StringBuilder yaml(JsonNode node, int indent, StringBuilder out) {
        String pad = " ".repeat(indent);
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String key = field.getKey().matches("[A-Za-z_][A-Za-z0-9_.-]*") ? field.getKey() : JSON.getNodeFactory().textNode(field.getKey()).toString();
            yamlValue(field.getValue(), indent, out.append(pad).append(key).append(':'));
        }
        for (JsonNode element : node.isArray() ? node : List.<JsonNode>of()) {
            yamlValue(element, indent, out.append(pad).append('-'));
        }
        return out;
    }

    private static void yamlValue(JsonNode value, int indent, StringBuilder out) {
        if (value.isContainerNode() && value.size() > 0) {
            yaml(value, indent + 2, out.append('\n'));
        } else {
            out.append(' ').append(value.isContainerNode() ? (value.isArray() ? "[]" : "{}") : value.toString()).append('\n');
        }
    }
}
