// Small working replacement of the maker's library: a parameter of a REST operation (type null for the body).
package io.toro.gloop.api.rest;

public class OperationParameter {
    private String name;
    private OperationParameterType type;
    private String description;

    public OperationParameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OperationParameterType getType() {
        return type;
    }

    public void setType(OperationParameterType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
