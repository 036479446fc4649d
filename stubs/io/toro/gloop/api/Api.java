// Small working replacement of the maker's library: an API (.api file, JSON). REST and SOAP APIs
// are told apart by their content: an explicit "type", else SOAP when "operations" is present.
package io.toro.gloop.api;

import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.exception.GloopException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

public abstract class Api {
    protected static final ObjectMapper MAPPER = JsonMapper.builder()
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
            .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
            .configure(SerializationFeature.INDENT_OUTPUT, true)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .serializationInclusion(JsonInclude.Include.NON_NULL)
            .build();

    private String name;
    private boolean enabled = true;
    private List<String> users = new ArrayList<>();
    private List<String> groups = new ArrayList<>();
    private List<ApiAuthType> authTypes = new ArrayList<>();

    public abstract String getType();

    public static Api unmarshall(String fileName, String content) throws GloopException {
        try {
            JsonNode node = MAPPER.readTree(content == null || content.isBlank() ? "{}" : content);
            if (node == null || !node.isObject()) {
                throw new GloopException("Invalid API file " + fileName + ": not a JSON object");
            }
            String type = node.path("type").asText("");
            boolean soap = type.isEmpty() ? node.has("operations") : "soap".equalsIgnoreCase(type);
            return soap ? MAPPER.treeToValue(node, SoapApi.class) : MAPPER.treeToValue(node, RestApi.class);
        } catch (JsonProcessingException e) {
            throw new GloopException("Invalid API file " + fileName + ": " + e.getOriginalMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new GloopException("Invalid API file " + fileName + ": " + e.getMessage(), e);
        }
    }

    public static Api unmarshall(File file) throws GloopException {
        try {
            return unmarshall(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new GloopException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    /** The JSON of this API; the same model always gives the same text. */
    public String marshall() {
        try {
            return MAPPER.writeValueAsString(this);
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public List<ApiAuthType> getAuthTypes() {
        return authTypes;
    }

    public void setAuthTypes(List<ApiAuthType> authTypes) {
        this.authTypes = authTypes;
    }
}
