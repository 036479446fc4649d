/*
 * Wraps a path model and keeps one operation observable per HTTP method beside it. Each change to
 * a slot updates both the enum-keyed map and the matching getter and setter pair on the Path
 * model. It then fires an event named by the method's lower-case name. Generic property access
 * routes those names, such as "get" or "post", to the slots, and passes every other name to the
 * base class. The factory fills the slots through initOperation while building, which fires no
 * events.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.Path;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IObservableList;

/**
 * A path of a REST API: its key path, documentation and one operation slot per HTTP method.
 */
public class PathObservable extends ApiPropertyObservable<Path> implements ApiFieldParent {

    /**
     * Wraps a parameter name in braces. Example: "id" formats to "{id}".
     */
    public static final String PARAM_FORMAT = "{%s}";

    public enum Method {
        GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS, TRACE;

        /** The slot name of the method, e.g. "get". */
        public String property() {
            // Example: DELETE gives "delete". This string is both the event name and the property
            // name that getPropertyValue and setPropertyValue accept.
            return name().toLowerCase();
        }
    }

    /**
     * Holds only the filled slots, so an absent key means the method has no operation.
     */
    private final Map<Method, OperationObservable> operations = new EnumMap<>(Method.class);
    private final OperationListObservable operationList;

    PathObservable(Path path) {
        super(path);
        operationList = new OperationListObservable(this);
    }

    public String getKeyPath() {
        return getModel().getPath();
    }

    public void setKeyPath(String keyPath) {
        setAndFire("keyPath", getKeyPath(), getModel()::setPath, keyPath);
    }

    public String getSummary() {
        return getModel().getSummary();
    }

    public void setSummary(String summary) {
        setAndFire("summary", getSummary(), getModel()::setSummary, summary);
    }

    public String getDescription() {
        return getModel().getDescription();
    }

    public void setDescription(String description) {
        setAndFire("description", getDescription(), getModel()::setDescription, description);
    }

    public ApiFieldPropertyObservable<Path> getSummaryProperty() {
        return field("summary");
    }

    public ApiFieldPropertyObservable<Path> getDescProperty() {
        return field("description");
    }

    public RestApiObservable getRestApi() {
        // Null while the path is detached or its parent is some other node.
        return getParent() instanceof RestApiObservable ? (RestApiObservable) getParent() : null;
    }

    public OperationListObservable getOperationList() {
        return operationList;
    }

    public IObservableList<OperationObservable> getOperationsObservable() {
        return operationList.getCollection();
    }

    /** The operation in the slot of the method, or null. */
    public OperationObservable getOperation(Method method) {
        return operations.get(method);
    }

    /**
     * Puts the operation in the slot of the method (null empties it). The operation takes the
     * method, and this path as its path.
     */
    public void setOperation(Method method, OperationObservable operation) {
        OperationObservable old = operations.get(method);
        // The operation takes this path and the method before it is stored, so listeners of the
        // event see it fully attached.
        if (operation != null) {
            operation.setPathObservable(this);
            operation.setMethod(method);
            operations.put(method, operation);
        } else {
            operations.remove(method);
        }
        // The model slot is written for removals too, so the Path model matches the map.
        setModelOperation(method, operation == null ? null : operation.getOperation());
        // Fires even when the new operation is the same object as the old one. Whether listeners
        // are notified then depends on fire.
        fire(method.property(), old, operation);
    }

    /** Puts the operation in its slot while the path is built, without events. */
    void initOperation(OperationObservable operation) {
        // Writes neither the model nor events. The model already holds this operation, because the
        // factory read it from that model.
        operations.put(operation.getMethod(), operation);
    }

    @Override
    public Object getPropertyValue(String property) {
        Method method = toMethod(property);
        // Example: "patch" returns the PATCH slot, possibly null, and "summary" goes to the base
        // class.
        return method != null ? getOperation(method) : super.getPropertyValue(property);
    }

    @Override
    public void setPropertyValue(String property, Object value) {
        Method method = toMethod(property);
        if (method != null) {
            // The value must be an OperationObservable or null, because the cast fails on anything
            // else.
            setOperation(method, (OperationObservable) value);
        } else {
            super.setPropertyValue(property, value);
        }
    }

    private static Method toMethod(String property) {
        for (Method method : Method.values()) {
            if (method.property().equals(property)) {
                return method;
            }
        }
        // Null means the name is not a method, so callers fall back to the base property handling.
        return null;
    }

    private void setModelOperation(Method method, Operation operation) {
        Path path = getModel();
        switch (method) {
            case GET: path.setGet(operation); break;
            case POST: path.setPost(operation); break;
            case PUT: path.setPut(operation); break;
            case PATCH: path.setPatch(operation); break;
            case DELETE: path.setDelete(operation); break;
            case HEAD: path.setHead(operation); break;
            case OPTIONS: path.setOptions(operation); break;
            case TRACE: path.setTrace(operation); break;
            default: break;
        }
    }

    static Operation getModelOperation(Path path, Method method) {
        switch (method) {
            case GET: return path.getGet();
            case POST: return path.getPost();
            case PUT: return path.getPut();
            case PATCH: return path.getPatch();
            case DELETE: return path.getDelete();
            case HEAD: return path.getHead();
            case OPTIONS: return path.getOptions();
            case TRACE: return path.getTrace();
            default: return null;
        }
    }

    @Override
    protected String getPathSegment() {
        RestApiObservable restApi = getRestApi();
        // Example: the third path of its API gives "paths[2]". A path without an API, or one not
        // in the API's list, gives "paths[-1]".
        return "paths[" + (restApi == null ? -1 : restApi.getListPath().indexOf(this)) + "]";
    }
}
