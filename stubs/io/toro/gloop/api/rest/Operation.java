// Small working replacement of the maker's library: a REST operation bound to a service (operationLocation = its namespace).
package io.toro.gloop.api.rest;

import java.util.ArrayList;
import java.util.List;

public class Operation {
    private String summary;
    private String description;
    private boolean deprecated;
    private boolean enabled = true;
    private boolean mock;
    private String operationLocation;
    private String operationType = "gloop";
    private List<OperationParameter> parameters = new ArrayList<>();
    private OperationParameter bodyParameter;
    private List<OperationResponse> responses = new ArrayList<>();
    private List<String> consumes = new ArrayList<>();
    private List<String> produces = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private String responseCodeField;

    public Operation() {
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMock() {
        return mock;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    public String getOperationLocation() {
        return operationLocation;
    }

    public void setOperationLocation(String operationLocation) {
        this.operationLocation = operationLocation;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public List<OperationParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<OperationParameter> parameters) {
        this.parameters = parameters;
    }

    public OperationParameter getBodyParameter() {
        return bodyParameter;
    }

    public void setBodyParameter(OperationParameter bodyParameter) {
        this.bodyParameter = bodyParameter;
    }

    public List<OperationResponse> getResponses() {
        return responses;
    }

    public void setResponses(List<OperationResponse> responses) {
        this.responses = responses;
    }

    public List<String> getConsumes() {
        return consumes;
    }

    public void setConsumes(List<String> consumes) {
        this.consumes = consumes;
    }

    public List<String> getProduces() {
        return produces;
    }

    public void setProduces(List<String> produces) {
        this.produces = produces;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getResponseCodeField() {
        return responseCodeField;
    }

    public void setResponseCodeField(String responseCodeField) {
        this.responseCodeField = responseCodeField;
    }
}
