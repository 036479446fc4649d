// Small working replacement of the maker's library: a gloop property holding any Java object of a named class.
package io.toro.gloop.object.property;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class GloopObjectObject extends GloopObject<Object> {
    private String objectClassName = Object.class.getName();

    public GloopObjectObject(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "object";
    }

    @Override
    protected Class<Object> getValueClass() {
        return Object.class;
    }

    public String getObjectClassName() {
        return objectClassName;
    }

    public void setObjectClassName(String objectClassName) {
        this.objectClassName = objectClassName;
    }

    @Override
    public ObjectNode toDefinition() {
        return super.toDefinition().put("objectClassName", objectClassName);
    }

    @Override
    protected void readDefinition(ObjectNode node) throws io.toro.gloop.exception.GloopException {
        super.readDefinition(node);
        objectClassName = node.path("objectClassName").asText(objectClassName);
    }
}
