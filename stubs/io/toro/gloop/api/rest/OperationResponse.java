// Small working replacement of the maker's library: a response of a REST operation; body and headers name output-model properties.
package io.toro.gloop.api.rest;

public class OperationResponse {
    private int code = -1;
    private String description;
    private String body;
    private String headers;
    private MockData bodyMockData;
    private MockData headersMockData;

    public OperationResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public MockData getBodyMockData() {
        return bodyMockData;
    }

    public void setBodyMockData(MockData bodyMockData) {
        this.bodyMockData = bodyMockData;
    }

    public MockData getHeadersMockData() {
        return headersMockData;
    }

    public void setHeadersMockData(MockData headersMockData) {
        this.headersMockData = headersMockData;
    }
}
