// Small working replacement of the maker's library: a gloop property of type double.
package io.toro.gloop.object.property;

public class GloopDouble extends GloopObject<Double> {

    public GloopDouble(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "double";
    }

    @Override
    protected Class<Double> getValueClass() {
        return Double.class;
    }
}
