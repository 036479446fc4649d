// Small working replacement of the maker's library: the gloop object types by name.
package io.toro.gloop.object;

import io.toro.gloop.object.property.GloopBigDecimal;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopByteArray;
import io.toro.gloop.object.property.GloopDate;
import io.toro.gloop.object.property.GloopDouble;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopLong;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.object.property.GloopString;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class GloopObjectRegistry {
    private static final Map<String, Function<String, GloopObject<?>>> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("string", GloopString::new);
        TYPES.put("integer", GloopInteger::new);
        TYPES.put("long", GloopLong::new);
        TYPES.put("double", GloopDouble::new);
        TYPES.put("bigdecimal", GloopBigDecimal::new);
        TYPES.put("boolean", GloopBoolean::new);
        TYPES.put("date", GloopDate::new);
        TYPES.put("bytearray", GloopByteArray::new);
        TYPES.put("object", GloopObjectObject::new);
        TYPES.put("model", GloopModel::new);
    }

    private GloopObjectRegistry() {
    }

    /** A new object of the type with the name, or null for an unknown type. */
    public static GloopObject<?> getRegisteredObjectByType(String type, String name) {
        Function<String, GloopObject<?>> factory = TYPES.get(type);
        return factory == null ? null : factory.apply(name);
    }
}
