// Small working replacement of the maker's library: a gloop property of type integer.
package io.toro.gloop.object.property;

public class GloopInteger extends GloopObject<Integer> {

    public GloopInteger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "integer";
    }

    @Override
    protected Class<Integer> getValueClass() {
        return Integer.class;
    }
}
