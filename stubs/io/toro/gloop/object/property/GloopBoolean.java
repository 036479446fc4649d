// Small working replacement of the maker's library: a gloop property of type boolean.
package io.toro.gloop.object.property;

public class GloopBoolean extends GloopObject<Boolean> {

    public GloopBoolean(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "boolean";
    }

    @Override
    protected Class<Boolean> getValueClass() {
        return Boolean.class;
    }
}
