/*
 * Points the shared mock-data behaviour at the body slot of a response's model. Reads and writes
 * go through getBodyMockData and setBodyMockData, and the node's path segment is "bodyMockData".
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.MockData;

/**
 * The mock data of a response's body.
 */
public class ResponseBodyMockDataObservable extends MockDataObservable {

    ResponseBodyMockDataObservable(OperationResponseObservable response) {
        super(response);
    }

    @Override
    protected MockData getSlot() {
        return getModel().getBodyMockData();
    }

    @Override
    protected void setSlot(MockData mockData) {
        getModel().setBodyMockData(mockData);
    }

    @Override
    protected String getPathSegment() {
        return "bodyMockData";
    }
}
