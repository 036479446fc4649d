// Small working replacement of the maker's HTTP client tool: one query, path, header or form entry.
package io.toro.coder.httpclient.request.pair;

public class NameValuePair {

    public enum PairType {
        QUERY, PATH, HEADER, FORM
    }

    /** FILE values are local file paths whose content is sent. */
    public enum ValueType {
        TEXT, FILE
    }

    private String name;
    private String value;
    private String description;
    private PairType pairType;
    private ValueType valueType;

    public NameValuePair(String name, String value, String description, PairType pairType, ValueType valueType) {
        this.name = name;
        this.value = value;
        this.description = description;
        this.pairType = pairType;
        this.valueType = valueType;
    }

    public NameValuePair(String name, String value, PairType pairType) {
        this(name, value, "", pairType, ValueType.TEXT);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PairType getPairType() {
        return pairType;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
