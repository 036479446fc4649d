/*
 * Creates and wires the observables of a REST API. Every make method sets the parent but leaves
 * adding the object to a collection or slot to the caller. Operations are bound to a service
 * either given directly or resolved from their location and type through the GloopResolver.
 * Parameters and responses are resolved against the input and output models of their operation.
 * Copies are made by converting a model through Jackson into a new instance of its own class, and
 * clone rebuilds an observable of the matching kind over such a copy.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.gloop.api.rest.Contact;
import io.toro.gloop.api.rest.ExternalDocumentation;
import io.toro.gloop.api.rest.Info;
import io.toro.gloop.api.rest.License;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.api.rest.OperationResponse;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.api.rest.Tag;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Builds the observables of a REST API. A made object is not yet in its parent's collection or
 * slot, but its parent is set.
 */
public class RestApiObservableFactory {

    /**
     * Unknown properties are ignored, so a model converted to its own class keeps only the fields
     * it declares.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static RestApiObservable make(GloopResolver gloopResolver, RestApi restApi) {
        // Missing parts are created before the observables are built, because the wrappers read
        // their models straight from the API.
        if (restApi.getInfo() == null) {
            restApi.setInfo(new Info());
        }
        if (restApi.getInfo().getLicense() == null) {
            restApi.getInfo().setLicense(new License());
        }
        if (restApi.getInfo().getContact() == null) {
            restApi.getInfo().setContact(new Contact());
        }
        if (restApi.getExternalDocs() == null) {
            restApi.setExternalDocs(new ExternalDocumentation());
        }
        return new RestApiObservable(gloopResolver, restApi);
    }

    public static PathObservable makePath(RestApiObservable restApi, Path path) {
        // A null API gives no resolver, so the path's operations stay unbound to any service.
        return makePath(restApi, path, restApi == null ? null : restApi.getGloopResolver());
    }

    /**
     * Puts a new operation bound to the service in the path's slot of each method; its response
     * 200 writes the output's property when the output has only one.
     */
    public static void populatePathObservable(PathObservable path, List<PathObservable.Method> methods, GloopServiceMetadata service, GloopModel output) {
        for (PathObservable.Method method : methods) {
            // Each method gets its own new Operation, bound to the same service.
            OperationObservable operation = makeOperation(path, new Operation(), method, service);
            OperationResponse response = new OperationResponse();
            response.setCode(200);
            response.setDescription(HttpStatus.get(200));
            // Example: an output with the single property "result" gives a body of "result". With
            // two properties, or none, the body stays unset.
            if (output != null && output.getGloopProperties().size() == 1) {
                response.setBody(output.getGloopProperties().get(0).getName());
            }
            // The response is added before the operation is placed, so the slot's event reports an
            // operation that already has its 200 response.
            operation.getResponsesObservable().add(makeOperationResponse(operation, 200, response));
            path.setOperation(method, operation);
        }
    }

    public static OperationObservable makeOperation(PathObservable path, Operation operation, PathObservable.Method method) {
        return makeOperation(path, operation, method, null);
    }

    /** With a service the operation is bound to it, else to the service its location names. */
    public static OperationObservable makeOperation(PathObservable path, Operation operation, PathObservable.Method method, GloopServiceMetadata service) {
        return makeOperation(path, operation, method, service, path.getGloopResolver());
    }

    public static OperationParameterObservable makeOperationParameter(OperationObservable operation, OperationParameter parameter) {
        OperationParameterObservable observable = new OperationParameterObservable(operation, parameter);
        observable.setParent(operation.getParameterList());
        return observable;
    }

    /** A query parameter for the first input property no parameter uses yet, or null. */
    public static OperationParameterObservable makeAvailableOperationParameter(OperationObservable operation) {
        if (operation == null || operation.getInputModel() == null) {
            return null;
        }
        // Properties are tried in the input model's order, and the first that passes every check
        // wins.
        for (GloopObjectObservable<?> property : operation.getInputModel().getProperties()) {
            // A property is skipped when a parameter already uses it or when it is the body
            // parameter.
            if (RestApiUtil.notContainsParameter(null, property, operation.getParameters())
                    && !property.getName().equals(operation.getBodyParameterObservable().getName())) {
                OperationParameter parameter = new OperationParameter();
                parameter.setName(property.getName());
                parameter.setType(OperationParameterType.QUERY);
                // Each candidate's parent is the parameter list, but it is not added to that list.
                // A candidate that fails isValidForParameter is dropped, and the loop goes on.
                OperationParameterObservable observable = makeOperationParameter(operation, parameter);
                if (RestApiUtil.isValidForParameter(property, observable)) {
                    return observable;
                }
            }
        }
        return null;
    }

    public static OperationResponseObservable makeOperationResponse(OperationObservable operation, int statusCode, OperationResponse response) {
        // The given code overwrites any code already in the response.
        response.setCode(statusCode);
        OperationResponseObservable observable = new OperationResponseObservable(operation, response);
        observable.setParent(operation.getResponseList());
        return observable;
    }

    public static TagObservable makeTag(RestApiObservable restApi, Tag tag) {
        // Filled in so the tag's wrapper always has an external documentation model.
        if (tag.getExternalDocs() == null) {
            tag.setExternalDocs(new ExternalDocumentation());
        }
        TagObservable observable = new TagObservable(tag);
        observable.setParent(restApi);
        return observable;
    }

    /** A plain value, e.g. a tag or a media type of an operation's list. */
    public static ApiPropertyObservable<String> makeModel(ApiPropertyObservable<?> parent, String value) {
        ApiPropertyObservable<String> observable = new ApiPropertyObservable<>(value);
        observable.setParent(parent);
        return observable;
    }

    /** The first known media type the operation does not consume yet, or null. */
    public static ApiPropertyObservable<String> makeAvailableConsume(OperationConsumeListObservable consumes) {
        return makeAvailableMediaType(consumes);
    }

    public static ApiPropertyObservable<String> makeAvailableProduce(OperationProduceListObservable produces) {
        // Same search as for consumes, over the produced types.
        return makeAvailableMediaType(produces);
    }

    /**
     * A copy of the node over a copy of its model, with the same parent. Null for nodes that
     * cannot be copied (the API, collections, services, mock data).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T extends ApiPropertyObservable<?>> T clone(T element, GloopResolver gloopResolver) {
        ApiPropertyObservable<?> copy = null;
        if (element instanceof PathObservable) {
            // The copied path is built without an API, so its operations get no API reference. The
            // path's parent is set from the original below.
            copy = makePath(null, copy(((PathObservable) element).getModel()), gloopResolver);
        } else if (element instanceof OperationObservable) {
            OperationObservable operation = (OperationObservable) element;
            // The operation copy keeps the original's path and method but is not placed in the
            // path's slot.
            copy = makeOperation(operation.getPathObservable(), copy(operation.getModel()), operation.getMethod(), null, gloopResolver);
        } else if (element instanceof OperationParameterObservable) {
            OperationParameterObservable parameter = (OperationParameterObservable) element;
            copy = new OperationParameterObservable(parameter.getOperation(), copy(parameter.getModel()));
        } else if (element instanceof OperationResponseObservable) {
            // The response copies itself and sets its own parent.
            return (T) ((OperationResponseObservable) element).clone();
        } else if (element instanceof TagObservable) {
            copy = makeTag(null, copy(((TagObservable) element).getModel()));
        } else if (element instanceof ExternalDocumentationObservable) {
            copy = new ExternalDocumentationObservable(copy(((ExternalDocumentationObservable) element).getModel()));
        } else if (element instanceof ApiFieldPropertyObservable) {
            ApiFieldPropertyObservable<?> field = (ApiFieldPropertyObservable<?>) element;
            // A field is copied by copying its source node and taking the same field from the
            // copy. If the source cannot be copied, the result is null.
            ApiPropertyObservable<?> source = clone((ApiPropertyObservable) field.getSource(), gloopResolver);
            return source == null ? null : (T) source.field(field.getProperty());
        } else if (element != null && element.getClass() == ApiPropertyObservable.class) {
            copy = new ApiPropertyObservable<>(element.getModel());
        }
        if (copy == null) {
            return null;
        }
        copy.setParent(element.getParent());
        return (T) copy;
    }

    public static void resolveParameter(OperationParameterObservable parameter, OperationObservable operation) {
        // Binding through setGloopObject fires events and renames the parameter if the object's
        // name differs.
        parameter.setGloopObject(OperationObservable.child(operation.getInputModel(), parameter.getName()));
    }

    public static void resolveResponseBody(OperationResponseObservable response, OperationObservable operation) {
        // The operation is set first, so later setBody and setHeaders calls look names up in the
        // new output model.
        response.setOperation(operation);
        response.resolve(operation.getOutputModel(), true);
    }

    public static GloopServiceMetadata resolveService(GloopResolver gloopResolver, OperationObservable operation) throws GloopException {
        return resolveService(gloopResolver, operation.getOperationLocation(), operation.getOperationType());
    }

    /** The service a gloop location names; null for a blank location or another type. */
    public static GloopServiceMetadata resolveService(GloopResolver gloopResolver, String location, String type) throws GloopException {
        // A null type is accepted and treated like "gloop". Example: the type "http" returns null,
        // and a null type with a non-blank location is resolved.
        if (gloopResolver == null || StringUtils.isBlank(location) || (type != null && !"gloop".equals(type))) {
            return null;
        }
        AbstractGloopService service = gloopResolver.resolveService(location);
        if (service == null) {
            return null;
        }
        GloopServiceMetadata metadata = new GloopServiceMetadata(service);
        // The metadata is named by the location, which is what makeOperation later stores back as
        // the operation's location.
        metadata.setName(location);
        return metadata;
    }

    /** A deep copy of a model object. */
    @SuppressWarnings("unchecked")
    static <M> M copy(M model) {
        // The model must not be null, because its runtime class picks the target type.
        return (M) MAPPER.convertValue(model, model.getClass());
    }

    private static PathObservable makePath(RestApiObservable restApi, Path path, GloopResolver gloopResolver) {
        PathObservable observable = new PathObservable(path);
        observable.setParent(restApi);
        // Only methods whose model slot holds an operation get an observable, and the slots are
        // filled silently through initOperation.
        for (PathObservable.Method method : PathObservable.Method.values()) {
            Operation operation = PathObservable.getModelOperation(path, method);
            if (operation != null) {
                observable.initOperation(makeOperation(observable, operation, method, null, gloopResolver));
            }
        }
        return observable;
    }

    private static OperationObservable makeOperation(PathObservable path, Operation operation, PathObservable.Method method, GloopServiceMetadata service, GloopResolver gloopResolver) {
        if (service != null) {
            // A given service overrides whatever location and type the operation held.
            operation.setOperationLocation(service.getName());
            operation.setOperationType("gloop");
        } else {
            try {
                // A failed resolution leaves the service null, so the operation is still built.
                service = resolveService(gloopResolver, operation.getOperationLocation(), operation.getOperationType());
            } catch (GloopException e) {
                // an unresolved service is reported by the validation
            }
        }
        // The operation's API comes from the path. A null path, as from the public overloads,
        // gives none.
        OperationObservable observable = new OperationObservable(operation, method, service, gloopResolver, path == null ? null : path.getRestApi());
        observable.setPathObservable(path);
        return observable;
    }

    private static ApiPropertyObservable<String> makeAvailableMediaType(ApiCollectionPropertyObservable<ApiPropertyObservable<String>, OperationObservable> mediaTypes) {
        // The first constant media type that is not in the list wins, and the comparison ignores
        // case: "APPLICATION/JSON" in the list counts as "application/json". The result's parent
        // is the list, but it is not added to it.
        return GloopCoreConstants.MEDIA_TYPES.stream()
                .filter(mediaType -> mediaTypes.getList().stream().noneMatch(value -> mediaType.equalsIgnoreCase(value.getModel())))
                .findFirst()
                .map(mediaType -> makeModel(mediaTypes, mediaType))
                .orElse(null);
    }
}
