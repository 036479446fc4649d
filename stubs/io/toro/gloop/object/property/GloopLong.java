// Small working replacement of the maker's library: a gloop property of type long.
package io.toro.gloop.object.property;

public class GloopLong extends GloopObject<Long> {

    public GloopLong(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "long";
    }

    @Override
    protected Class<Long> getValueClass() {
        return Long.class;
    }
}
