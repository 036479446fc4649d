// Small working replacement of the maker's library: a gloop property of type date.
package io.toro.gloop.object.property;

import java.util.Date;

public class GloopDate extends GloopObject<Date> {

    public GloopDate(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "date";
    }

    @Override
    protected Class<Date> getValueClass() {
        return Date.class;
    }
}
