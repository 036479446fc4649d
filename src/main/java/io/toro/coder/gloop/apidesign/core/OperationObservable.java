/*
 * Node over one REST operation. It exposes documentation flags through firing setters and owns
 * child nodes for the service, parameters, body parameter, responses, tags, consumes and produces.
 * It binds the operation to a service's input and output models, matching parameters and responses
 * by name to children of those models. The REST API caches the models in ServiceModels, keyed by
 * service name, so operations on the same service share model objects; setService rebuilds those
 * models and rebinds all such operations. A listener keeps the response code field in step with
 * renames of the bound output property.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationResponse;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.databinding.observable.list.IObservableList;

/**
 * An operation of a path: its documentation, service, parameters and responses. The service's
 * input and output models resolve the objects the parameters and responses name.
 */
public class OperationObservable extends ApiPropertyObservable<Operation> implements ApiFieldParent {

    private PathObservable.Method method;
    private PathObservable pathObservable;
    private GloopServiceMetadata service;
    private GloopModelObservable inputModel;
    private GloopModelObservable outputModel;
    private GloopObjectObservable<?> responseCodeObject;
    /**
     * When the bound response code property is renamed, the new name goes through
     * setResponseCodeField. That fires the field change and binds the child of that name again.
     */
    private final PropertyChangeListener responseCodeRenamed = e -> setResponseCodeField((String) e.getNewValue());
    private final OperationServiceObservable operationService;
    private final OperationParameterListObservable parameterList;
    private final OperationBodyParameterObservable bodyParameter;
    private final OperationResponseListObservable responseList;
    private final OperationTagListObservable tagList;
    private final OperationConsumeListObservable consumeList;
    private final OperationProduceListObservable produceList;

    OperationObservable(Operation operation, PathObservable.Method method, GloopServiceMetadata service, GloopResolver resolver, RestApiObservable restApi) {
        super(operation);
        this.method = method;
        // Without a REST API or a service, the operation gets models of its own. Otherwise it
        // takes the cached entry for the service name, and computeIfAbsent keeps whichever models
        // were built first for that name.
        setModels(restApi == null || service == null ? new ServiceModels(service, resolver)
                : restApi.serviceModels.computeIfAbsent(service.getName(), name -> new ServiceModels(service, resolver)));
        operationService = new OperationServiceObservable(this);
        parameterList = new OperationParameterListObservable(this);
        bodyParameter = new OperationBodyParameterObservable(this);
        responseList = new OperationResponseListObservable(this);
        tagList = new OperationTagListObservable(this);
        consumeList = new OperationConsumeListObservable(this);
        produceList = new OperationProduceListObservable(this);
        // The old object is null at construction, so follow only adds the listener. A null field
        // name or a null output model leaves no object bound.
        responseCodeObject = follow(null, child(outputModel, operation.getResponseCodeField()), responseCodeRenamed);
    }

    public PathObservable.Method getMethod() {
        return method;
    }

    void setMethod(PathObservable.Method method) {
        PathObservable.Method old = this.method;
        this.method = method;
        // getPathSegment depends on the method, so this changes the operation's path; it does not
        // move the operation between the path's slots.
        fire("method", old, method);
    }

    public PathObservable getPathObservable() {
        return pathObservable;
    }

    /** Makes the path this operation's path, and the path's operation list its parent. */
    public void setPathObservable(PathObservable pathObservable) {
        this.pathObservable = pathObservable;
        if (pathObservable != null) {
            // The parent is the path's operation list node rather than the path, so the path reads
            // path, then "operations", then the method's segment. A null path keeps whatever
            // parent was set before.
            setParent(pathObservable.getOperationList());
        }
    }

    public Operation getOperation() {
        return getModel();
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

    public boolean isDeprecated() {
        return getModel().isDeprecated();
    }

    public void setDeprecated(boolean deprecated) {
        setAndFire("deprecated", isDeprecated(), getModel()::setDeprecated, deprecated);
    }

    public boolean isMock() {
        return getModel().isMock();
    }

    public void setMock(boolean mock) {
        setAndFire("mock", isMock(), getModel()::setMock, mock);
    }

    public boolean isEnabled() {
        return getModel().isEnabled();
    }

    public void setEnabled(boolean enabled) {
        setAndFire("enabled", isEnabled(), getModel()::setEnabled, enabled);
    }

    public String getOperationLocation() {
        return getModel().getOperationLocation();
    }

    public void setOperationLocation(String operationLocation) {
        String old = getOperationLocation();
        getModel().setOperationLocation(operationLocation);
        fire("operationLocation", old, operationLocation);
        // Fires on both this node and the service node, so bindings on either one see the change.
        operationService.fire("operationLocation", old, operationLocation);
    }

    public String getOperationType() {
        return getModel().getOperationType();
    }

    public void setOperationType(String operationType) {
        String old = getOperationType();
        getModel().setOperationType(operationType);
        fire("operationType", old, operationType);
        operationService.fire("operationType", old, operationType);
    }

    public OperationServiceObservable getOperationService() {
        return operationService;
    }

    public GloopServiceMetadata getService() {
        return service;
    }

    /**
     * Binds the service; the parameters and responses are resolved again against its models, which
     * the API's other operations bound to the service take too.
     */
    public void setService(GloopServiceMetadata service) {
        // Models are built even for a null service, and then both are null, which unbinds every
        // parameter. With no parent the resolver is null.
        ServiceModels models = new ServiceModels(service, getGloopResolver());
        RestApiObservable restApi = pathObservable == null ? null : pathObservable.getRestApi();
        // Replacing the cache entry makes operations bound to this service later take the fresh
        // models. Every other operation on the same service name, across all paths, is bound to
        // them now; this operation is bound last.
        if (restApi != null && service != null) {
            restApi.serviceModels.put(service.getName(), models);
            restApi.getListPath().stream().flatMap(path -> path.getOperationList().getList().stream())
                    .filter(operation -> operation != this && operation.service != null && Objects.equals(service.getName(), operation.service.getName()))
                    .forEach(operation -> operation.bind(models));
        }
        bind(models);
    }

    private void bind(ServiceModels models) {
        // The old service is captured before setModels overwrites the field.
        GloopServiceMetadata old = this.service;
        setModels(models);
        for (OperationParameterObservable parameter : parameterList.getCollection()) {
            // Each parameter is resolved again by its name; a name the input model lacks gives
            // null.
            parameter.setGloopObject(child(inputModel, parameter.getName()));
        }
        bodyParameter.setGloopObject(child(inputModel, bodyParameter.getName()));
        for (OperationResponseObservable response : responseList.getCollection()) {
            response.resolve(outputModel, true);
        }
        // Resolves again through the stored field name, so the name survives a service change when
        // the new output model has such a child.
        setResponseCodeObject(child(outputModel, getResponseCodeField()));
        fire("service", old, service);
        operationService.fire("service", old, service);
    }

    public GloopModelObservable getInputModel() {
        return inputModel;
    }

    public GloopModelObservable getOutputModel() {
        return outputModel;
    }

    public String getResponseCodeField() {
        return getModel().getResponseCodeField();
    }

    /** Names the output property holding the response code; its object is resolved again. */
    public void setResponseCodeField(String responseCodeField) {
        setAndFire("responseCodeField", getResponseCodeField(), getModel()::setResponseCodeField, responseCodeField);
        // The field change fires first, then the object change from setResponseCodeObject.
        setResponseCodeObject(child(outputModel, responseCodeField));
    }

    public GloopObjectObservable<?> getResponseCodeObject() {
        return responseCodeObject;
    }

    /** Binds the response code object; a non-null object also gives the field its name. */
    public void setResponseCodeObject(GloopObjectObservable<?> responseCodeObject) {
        GloopObjectObservable<?> old = this.responseCodeObject;
        // The listener moves from the old object to the new one, so renames of the previously
        // bound property no longer reach this operation.
        this.responseCodeObject = follow(old, responseCodeObject, responseCodeRenamed);
        // A null object leaves the field name as it is. Example: with field "code" and an object
        // named "status", the field becomes "status" and fires.
        if (responseCodeObject != null && !Objects.equals(responseCodeObject.getName(), getResponseCodeField())) {
            setAndFire("responseCodeField", getResponseCodeField(), getModel()::setResponseCodeField, responseCodeObject.getName());
        }
        fire("responseCodeObject", old, responseCodeObject);
    }

    public ApiFieldPropertyObservable<Operation> getResponseCodeProperty() {
        return field("responseCodeField");
    }

    public ApiFieldPropertyObservable<Operation> getDescProperty() {
        return field("description");
    }

    public ApiFieldPropertyObservable<Operation> getSummaryProperty() {
        return field("summary");
    }

    public ApiFieldPropertyObservable<Operation> getDeprecatedProperty() {
        return field("deprecated");
    }

    public ApiFieldPropertyObservable<Operation> getMockProperty() {
        return field("mock");
    }

    public List<OperationParameter> getParameters() {
        return getModel().getParameters();
    }

    public List<OperationParameterObservable> getListParameter() {
        return parameterList.getList();
    }

    public IObservableList<OperationParameterObservable> getParametersObservable() {
        return parameterList.getCollection();
    }

    public OperationParameterListObservable getParameterList() {
        return parameterList;
    }

    public OperationBodyParameterObservable getBodyParameterObservable() {
        return bodyParameter;
    }

    public List<OperationResponse> getResponses() {
        return getModel().getResponses();
    }

    public IObservableList<OperationResponseObservable> getResponsesObservable() {
        return responseList.getCollection();
    }

    public OperationResponseListObservable getResponseList() {
        return responseList;
    }

    public List<String> getTags() {
        return getModel().getTags();
    }

    public IObservableList<ApiPropertyObservable<String>> getTagsObservable() {
        return tagList.getCollection();
    }

    public OperationTagListObservable getTagList() {
        return tagList;
    }

    public List<String> getConsumes() {
        return getModel().getConsumes();
    }

    public OperationConsumeListObservable getConsumeList() {
        return consumeList;
    }

    public List<String> getProduces() {
        return getModel().getProduces();
    }

    public OperationProduceListObservable getProduceList() {
        return produceList;
    }

    @Override
    public void setPropertyValue(String property, Object value) {
        // a deleted flag reads as false
        if ("deprecated".equals(property) || "mock".equals(property) || "enabled".equals(property)) {
            // Example: null, "true" or any other non-Boolean value is stored as false; only
            // Boolean.TRUE stays true.
            value = Boolean.TRUE.equals(value);
        }
        super.setPropertyValue(property, value);
    }

    @Override
    protected String getPathSegment() {
        // The method must be set, or building the path throws NullPointerException.
        return method.property();
    }

    /** The direct property of the model with the name, or null. */
    static GloopObjectObservable<?> child(GloopModelObservable model, String name) {
        // Returns null without calling getChild when either argument is missing.
        return model == null || name == null ? null : model.getChild(name);
    }

    /** Moves the listener of the bound object's renames from old to now; answers now. */
    static <T extends GloopObjectObservable<?>> T follow(GloopObjectObservable<?> old, T now, PropertyChangeListener renamed) {
        // Removing before adding means that passing the same object as old and now leaves exactly
        // one registration.
        if (old != null) {
            old.removePropertyChangeListener("name", renamed);
        }
        if (now != null) {
            now.addPropertyChangeListener("name", renamed);
        }
        return now;
    }

    private void setModels(ServiceModels models) {
        // All three fields are replaced together, so the service and its models always come from
        // one ServiceModels.
        service = models.service;
        inputModel = models.input;
        outputModel = models.output;
    }

    /**
     * A service and the models made from it. The operations of an API bound to one service share
     * them, so each sees what an edit written through to the service changes.
     */
    static final class ServiceModels {
        private final GloopServiceMetadata service;
        private final GloopModelObservable input;
        private final GloopModelObservable output;

        ServiceModels(GloopServiceMetadata service, GloopResolver resolver) {
            this.service = service;
            // A null service gives two null models; a service without an input gives only a null
            // input model.
            input = service == null ? null : makeModel(resolver, service.getInput());
            output = service == null ? null : makeModel(resolver, service.getOutput());
        }

        private static GloopModelObservable makeModel(GloopResolver resolver, GloopModel model) {
            // The cast assumes the factory answers a GloopModelObservable for a GloopModel.
            return model == null ? null : (GloopModelObservable) GloopObservableFactory.make(resolver, false, null, model);
        }
    }
}
