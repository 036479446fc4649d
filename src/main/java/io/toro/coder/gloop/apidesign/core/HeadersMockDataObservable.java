/*
 * Points the shared mock-data logic at the headers slot of a response, under the path segment
 * "headersMockData".
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.MockData;

/**
 * The mock data of a response's headers.
 */
public class HeadersMockDataObservable extends MockDataObservable {

    HeadersMockDataObservable(OperationResponseObservable response) {
        super(response);
    }

    @Override
    protected MockData getSlot() {
        // Null while the response has no headers mock data; the base getters then answer null for
        // both data and type.
        return getModel().getHeadersMockData();
    }

    @Override
    protected void setSlot(MockData mockData) {
        getModel().setHeadersMockData(mockData);
    }

    @Override
    protected String getPathSegment() {
        return "headersMockData";
    }
}
