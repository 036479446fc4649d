// Small working replacement of the maker's library: a gloop property of type bigdecimal.
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public class GloopBigDecimal extends GloopObject<BigDecimal> {

    public GloopBigDecimal(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "bigdecimal";
    }

    @Override
    protected Class<BigDecimal> getValueClass() {
        return BigDecimal.class;
    }
}
