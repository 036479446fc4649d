// Small working replacement of the maker's library: a gloop property of type bytearray.
package io.toro.gloop.object.property;

public class GloopByteArray extends GloopObject<byte[]> {

    public GloopByteArray(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "bytearray";
    }

    @Override
    protected Class<byte[]> getValueClass() {
        return byte[].class;
    }
}
