// Small working replacement of the maker's HTTP client tool: a text body and the kind of text it holds.
package io.toro.coder.httpclient.request.body;

public class RawTextBody extends AbstractHttpBody {

    public enum Type {
        XML("application/xml"), JSON("application/json"), YAML("application/yaml"), RAW("text/plain");

        private final String contentType;

        Type(String contentType) {
            this.contentType = contentType;
        }

        public String getContentType() {
            return contentType;
        }
    }

    private String rawText = "";
    private Type type = Type.RAW;

    public void setRawText(String rawText, Type type) {
        this.rawText = rawText;
        this.type = type;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
