/*
 * Ties a response model to two parts of its operation's output model: the property named by the
 * body, and the nested model named by the headers. Names and bound objects are kept consistent in
 * both directions. Setting a name resolves its object again, binding an object copies its name,
 * and the listeners passed to OperationObservable.follow turn renames of the bound objects into
 * name changes. resolve rebinds both parts at once. It does so silently during construction, and
 * with events when the factory moves the response to another operation. The body and headers
 * mock-data nodes are created once per response and share it as their parent.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.gloop.api.rest.OperationResponse;

import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * A response of an operation. Its body and headers name properties of the service's output
 * model, which are resolved to their objects.
 */
public class OperationResponseObservable extends ApiPropertyObservable<OperationResponse> implements ApiFieldParent {

    private OperationObservable operation;
    private GloopObjectObservable<?> bodyObject;
    private GloopModelObservable headersModel;
    /** Renames of the bound output properties rename the body or headers. */
    private final PropertyChangeListener bodyRenamed = e -> setBody((String) e.getNewValue());
    private final PropertyChangeListener headersRenamed = e -> setHeaders((String) e.getNewValue());
    /**
     * Built during field initialisation, before the constructor body runs, with this response as
     * their owner.
     */
    private final ResponseBodyMockDataObservable bodyMockData = new ResponseBodyMockDataObservable(this);
    private final HeadersMockDataObservable headersMockData = new HeadersMockDataObservable(this);

    OperationResponseObservable(OperationObservable operation, OperationResponse response) {
        super(response);
        this.operation = operation;
        // No events during construction. resolve with notify false assigns the fields directly.
        resolve(operation == null ? null : operation.getOutputModel(), false);
    }

    public int getStatusCode() {
        return getModel().getCode();
    }

    public void setStatusCode(int statusCode) {
        setAndFire("statusCode", getStatusCode(), getModel()::setCode, statusCode);
    }

    public String getDescription() {
        return getModel().getDescription();
    }

    public void setDescription(String description) {
        setAndFire("description", getDescription(), getModel()::setDescription, description);
    }

    public String getBody() {
        return getModel().getBody();
    }

    /** Names the output property written as the body; its object is resolved again. */
    public void setBody(String body) {
        setAndFire("body", getBody(), getModel()::setBody, body);
        // The lookup uses the new name. A differing name on the found object is written back by
        // setBodyObject.
        setBodyObject(OperationObservable.child(outputModel(), body));
    }

    public GloopObjectObservable<?> getBodyObject() {
        return bodyObject;
    }

    /** Binds the body object; a non-null object also gives the body its name. */
    public void setBodyObject(GloopObjectObservable<?> bodyObject) {
        GloopObjectObservable<?> old = this.bodyObject;
        this.bodyObject = OperationObservable.follow(old, bodyObject, bodyRenamed);
        // Example: a body "out" that is bound to an object named "result" becomes "result" and
        // fires "body" before "bodyObject". A null object leaves the body name as it is.
        if (bodyObject != null && !Objects.equals(bodyObject.getName(), getBody())) {
            setAndFire("body", getBody(), getModel()::setBody, bodyObject.getName());
        }
        fire("bodyObject", old, bodyObject);
    }

    public String getHeaders() {
        return getModel().getHeaders();
    }

    /** Names the output model written as headers; the model is resolved again. */
    public void setHeaders(String headers) {
        setAndFire("headers", getHeaders(), getModel()::setHeaders, headers);
        // headersModel keeps only a property that is itself a model. A plain property with that
        // name yields null.
        setHeadersModel(headersModel(outputModel(), headers));
    }

    public GloopModelObservable getHeadersModel() {
        return headersModel;
    }

    /** Binds the headers model; a non-null model also gives the headers their name. */
    public void setHeadersModel(GloopModelObservable headersModel) {
        GloopModelObservable old = this.headersModel;
        this.headersModel = OperationObservable.follow(old, headersModel, headersRenamed);
        // Same rule as for the body: only a non-null model renames the headers, and the "headers"
        // event fires before "headersModel".
        if (headersModel != null && !Objects.equals(headersModel.getName(), getHeaders())) {
            setAndFire("headers", getHeaders(), getModel()::setHeaders, headersModel.getName());
        }
        fire("headersModel", old, headersModel);
    }

    public ApiFieldPropertyObservable<OperationResponse> getDescProperty() {
        return field("description");
    }

    public ApiFieldPropertyObservable<OperationResponse> getBodyProperty() {
        return field("body");
    }

    public ApiFieldPropertyObservable<OperationResponse> getHeadersProperty() {
        return field("headers");
    }

    public ResponseBodyMockDataObservable getBodyMockData() {
        return bodyMockData;
    }

    public HeadersMockDataObservable getHeadersMockData() {
        return headersMockData;
    }

    public OperationObservable getOperation() {
        return operation;
    }

    public void setOperation(OperationObservable operation) {
        this.operation = operation;
    }

    @Override
    public void setPropertyValue(String property, Object value) {
        if ("headersModel".equals(property)) {
            // Any value that is not a GloopModelObservable unbinds the headers, because it is
            // passed on as null.
            setHeadersModel(value instanceof GloopModelObservable ? (GloopModelObservable) value : null);
        } else {
            super.setPropertyValue(property, value);
        }
    }

    /** A copy over a copy of the response, with the same operation and parent. */
    @Override
    public OperationResponseObservable clone() {
        // The model is copied deeply, so edits to the copy leave this response's model untouched.
        // The constructor resolves the body and headers again against the same operation's output
        // model.
        OperationResponseObservable copy = new OperationResponseObservable(operation, RestApiObservableFactory.copy(getModel()));
        copy.setParent(getParent());
        return copy;
    }

    /** Resolves the body object and headers model by name from the output model. */
    void resolve(GloopModelObservable outputModel, boolean notify) {
        // Both lookups run before anything is assigned, so they use the names held before
        // resolving.
        GloopObjectObservable<?> body = OperationObservable.child(outputModel, getBody());
        GloopModelObservable headers = headersModel(outputModel, getHeaders());
        // With notify, the setters fire events and may rename the body or headers to match the
        // objects found.
        if (notify) {
            setBodyObject(body);
            setHeadersModel(headers);
        } else {
            // Without notify, only the bindings move. No event fires and no name changes.
            bodyObject = OperationObservable.follow(bodyObject, body, bodyRenamed);
            headersModel = OperationObservable.follow(headersModel, headers, headersRenamed);
        }
    }

    private GloopModelObservable outputModel() {
        return operation == null ? null : operation.getOutputModel();
    }

    private static GloopModelObservable headersModel(GloopModelObservable outputModel, String name) {
        GloopObjectObservable<?> headers = OperationObservable.child(outputModel, name);
        // Example: a name that resolves to a plain text property gives null, and a name that
        // resolves to a nested model gives that model.
        return headers instanceof GloopModelObservable ? (GloopModelObservable) headers : null;
    }
}
