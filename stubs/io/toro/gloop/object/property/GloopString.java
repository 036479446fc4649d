// Small working replacement of the maker's library: a gloop property of type string.
package io.toro.gloop.object.property;

public class GloopString extends GloopObject<String> {

    public GloopString(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "string";
    }

    @Override
    protected Class<String> getValueClass() {
        return String.class;
    }
}
