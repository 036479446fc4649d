/*
 * Shared logic for a response's mock data, where the subclass chooses the storage slot. The model
 * is the response itself. Each setter keeps the other half of the pair, replaces or clears the
 * whole MockData object through setSlot, and then fires.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.MockData;
import io.toro.gloop.api.rest.MockData.MockDataType;
import io.toro.gloop.api.rest.OperationResponse;

/**
 * Mock data of a response. The response holds no mock data while both its data and type are
 * null.
 */
public abstract class MockDataObservable extends ApiPropertyObservable<OperationResponse> {

    MockDataObservable(OperationResponseObservable response) {
        super(response.getModel());
        setParent(response);
    }

    protected abstract MockData getSlot();

    protected abstract void setSlot(MockData mockData);

    public String getMockData() {
        // An empty slot reads as null data rather than throwing.
        return getSlot() == null ? null : getSlot().getMockData();
    }

    public void setMockData(String mockData) {
        String old = getMockData();
        // Reads the current type before the slot is replaced, so editing the data keeps the type.
        update(mockData, getMockDataType());
        fire("mockData", old, mockData);
    }

    public MockDataType getMockDataType() {
        return getSlot() == null ? null : getSlot().getMockDataType();
    }

    public void setMockDataType(MockDataType mockDataType) {
        MockDataType old = getMockDataType();
        update(getMockData(), mockDataType);
        fire("mockDataType", old, mockDataType);
    }

    private void update(String mockData, MockDataType mockDataType) {
        // Always stores a new object and never mutates the old one. Example: with type null,
        // setting data to null stores null; setting only a type while data is null stores new
        // MockData(type, null).
        setSlot(mockData == null && mockDataType == null ? null : new MockData(mockDataType, mockData));
    }
}
