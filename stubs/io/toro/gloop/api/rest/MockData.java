// Small working replacement of the maker's library: canned data a mocked response returns.
package io.toro.gloop.api.rest;

public class MockData {
    public enum MockDataType {
        TEXT, JSON, XML, YAML, RANDOMIZE
    }

    private MockDataType mockDataType;
    private String mockData;

    public MockData() {
    }

    public MockData(MockDataType mockDataType, String mockData) {
        this.mockDataType = mockDataType;
        this.mockData = mockData;
    }

    public MockDataType getMockDataType() {
        return mockDataType;
    }

    public void setMockDataType(MockDataType mockDataType) {
        this.mockDataType = mockDataType;
    }

    public String getMockData() {
        return mockData;
    }

    public void setMockData(String mockData) {
        this.mockData = mockData;
    }
}
