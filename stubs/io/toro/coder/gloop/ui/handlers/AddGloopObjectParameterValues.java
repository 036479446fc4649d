// Small working replacement of the maker's library: the gloop object types a new property can have,
// as the values of an "add gloop object" command parameter (label -> registered type).
package io.toro.coder.gloop.ui.handlers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.commands.IParameterValues;

public class AddGloopObjectParameterValues implements IParameterValues {

    public static final Map<String, String> values;

    static {
        Map<String, String> types = new LinkedHashMap<>();
        types.put("String", "string");
        types.put("Integer", "integer");
        types.put("Long", "long");
        types.put("Double", "double");
        types.put("BigDecimal", "bigdecimal");
        types.put("Boolean", "boolean");
        types.put("Date", "date");
        types.put("Byte[]", "bytearray");
        types.put("Object", "object");
        types.put("Model", "model");
        values = Collections.unmodifiableMap(types);
    }

    @Override
    public Map<String, String> getParameterValues() {
        return values;
    }
}
