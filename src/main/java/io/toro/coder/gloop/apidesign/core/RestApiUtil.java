/*
 * Static helpers over the REST API observable tree and its models. Lookups climb parents through
 * ancestor and walk down through getChildren or getObservableChildren. findProperty resolves a
 * slash-joined path by matching one child's path segment per step. getOperations flattens APIs,
 * paths and operation lists into an insertion-ordered set without duplicates. The validators test
 * names against fixed character-class patterns. They also test the Gloop property behind an
 * observable, reached through gloopObject, against what a parameter, response code, body or
 * headers may hold. sanitizePath normalises the slashes of a path string.
 */
package io.toro.coder.gloop.apidesign.core;

import com.google.common.net.MediaType;

import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.object.property.GloopByteArray;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.object.property.GloopString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Navigation of the REST API observables and the checks their editors and validation share.
 */
public class RestApiUtil {

    /**
     * Letters, digits, underscore, hyphen, dot and slash. The whole string must match, so an empty
     * base path is rejected.
     */
    private static final Pattern BASE_PATH = Pattern.compile("[A-Za-z0-9_\\-./]+");
    /**
     * The same characters as BASE_PATH without the slash, so a parameter name can never span two
     * path segments.
     */
    private static final Pattern PATH_PARAMETER_NAME = Pattern.compile("[A-Za-z0-9_\\-.]+");
    /**
     * The unreserved characters of a URI: letters, digits, hyphen, dot, underscore and tilde.
     */
    private static final Pattern URI_FIELD = Pattern.compile("[A-Za-z0-9_\\-.~]+");
    /**
     * The token characters HTTP allows in a header field name. Spaces, colons and separators such
     * as parentheses fail the match.
     */
    private static final Pattern HEADER_FIELD = Pattern.compile("[A-Za-z0-9!#$%&'*+\\-.^_`|~]+");
    /**
     * The one model reference a form parameter may use even though it is a model;
     * isValidForParameter checks it.
     */
    private static final String MULTIPART_FILE = "io.toro.integrate.http.MultipartFile";

    /** The operation the element is, or belongs to; null when there is none. */
    public static OperationObservable getRestOperation(Object element) {
        // Null both when the element sits outside any operation and when it is not an
        // ApiPropertyObservable at all.
        return ancestor(element, OperationObservable.class);
    }

    /** The path the element is, or belongs to; null when there is none. */
    public static PathObservable getRestPath(Object element) {
        return ancestor(element, PathObservable.class);
    }

    /** The node of the tree below root that a {@link ApiPropertyObservable#getPath()} names. */
    public static ApiPropertyObservable<?> findProperty(ApiPropertyObservable<?> root, String path) {
        // An empty path has no segments and resolves to root itself.
        if (root == null || path == null) {
            return null;
        }
        ApiPropertyObservable<?> current = root;
        // String.split drops trailing empty strings, so "a/b/" walks the same segments as "a/b". A
        // leading slash yields an empty first segment that must match a child exactly.
        for (String segment : path.isEmpty() ? new String[0] : path.split("/")) {
            // Children that are not properties are skipped. When two children share a segment, the
            // first in child order wins.
            current = getChildren(current).stream()
                    .filter(ApiPropertyObservable.class::isInstance)
                    .map(ApiPropertyObservable.class::cast)
                    .filter(child -> segment.equals(child.getPathSegment()))
                    .findFirst().orElse(null);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /** The value of the collection whose model equals the value. */
    public static <T> Optional<T> findCollectionValue(Object value, Collection<T> collection) {
        // A linear scan in collection order. Elements that are not ApiPropertyObservable never
        // match, and a null value matches an element whose model is null.
        return collection.stream()
                .filter(element -> element instanceof ApiPropertyObservable && Objects.equals(((ApiPropertyObservable<?>) element).getModel(), value))
                .findFirst();
    }

    /** The operations of the elements: an API, path or operation list gives all of its operations. */
    public static Set<OperationObservable> getOperations(List<?> elements) {
        // LinkedHashSet keeps the first-seen order and drops repeats, e.g. when a path and one of
        // its own operations are both selected.
        Set<OperationObservable> operations = new LinkedHashSet<>();
        for (Object element : elements) {
            if (element instanceof RestApiObservable) {
                ((RestApiObservable) element).getListPath().forEach(path -> operations.addAll(path.getOperationList().getList()));
            } else if (element instanceof PathObservable) {
                operations.addAll(((PathObservable) element).getOperationList().getList());
            } else if (element instanceof OperationListObservable) {
                operations.addAll(((OperationListObservable) element).getList());
            } else if (getRestOperation(element) != null) {
                operations.add(getRestOperation(element));
            }
        }
        return operations;
    }

    /**
     * The model-side counterpart of the observable overload: every slot of every path, in path
     * order.
     */
    public static Set<Operation> getOperations(RestApi restApi) {
        Set<Operation> operations = new LinkedHashSet<>();
        restApi.getPaths().forEach(path -> operations.addAll(getOperations(path)));
        return operations;
    }

    /** The operations of the path's slots, in method order. */
    public static Collection<Operation> getOperations(Path path) {
        // One lookup per Method constant. Empty slots give null and are dropped, so the result
        // follows the enum's declaration order.
        return Arrays.stream(PathObservable.Method.values())
                .map(method -> PathObservable.getModelOperation(path, method))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /** What the validation walks below an element: the tree's children, and the API's documentation and tags. */
    public static List<?> getChildren(Object element) {
        // A list passed in directly is treated as its own children.
        if (element instanceof List) {
            return (List<?>) element;
        }
        // Validation also needs the API's external documentation and tags, which
        // getObservableChildren leaves out for an API.
        if (element instanceof RestApiObservable) {
            RestApiObservable restApi = (RestApiObservable) element;
            List<Object> children = new ArrayList<>(restApi.getListPath());
            children.add(restApi.getExternalDocumentationObservable());
            children.addAll(restApi.getTagsObservable());
            return children;
        }
        // A tag's only walked child is its external documentation.
        if (element instanceof TagObservable) {
            return Collections.singletonList(((TagObservable) element).getExternalDocumentationObservable());
        }
        return getObservableChildren(element);
    }

    /** The children the operations tree shows. */
    public static List<?> getObservableChildren(Object element) {
        if (element instanceof RestApiObservable) {
            return ((RestApiObservable) element).getListPath();
        }
        if (element instanceof PathObservable) {
            PathObservable path = (PathObservable) element;
            // A path yields its summary, its description and the list holding its operations, in
            // that order.
            return Arrays.asList(path.getSummaryProperty(), path.getDescProperty(), path.getOperationList());
        }
        if (element instanceof ApiCollectionPropertyObservable) {
            // A collection property's children are its items.
            return ((ApiCollectionPropertyObservable<?, ?>) element).getList();
        }
        if (element instanceof OperationObservable) {
            OperationObservable operation = (OperationObservable) element;
            // This fixed order is the order in which findProperty and validation visit an
            // operation's children.
            return Arrays.asList(operation.getOperationService(), operation.getSummaryProperty(), operation.getDescProperty(),
                    operation.getDeprecatedProperty(), operation.getMockProperty(), operation.getResponseCodeProperty(),
                    operation.getTagList(), operation.getConsumeList(), operation.getProduceList(),
                    operation.getBodyParameterObservable(), operation.getParameterList(), operation.getResponseList());
        }
        if (element instanceof OperationBodyParameterObservable) {
            return Collections.singletonList(((OperationBodyParameterObservable) element).getDescriptionProperty());
        }
        if (element instanceof OperationParameterObservable) {
            OperationParameterObservable parameter = (OperationParameterObservable) element;
            return Arrays.asList(parameter.getTypeProperty(), parameter.getDescriptionProperty());
        }
        if (element instanceof OperationResponseObservable) {
            OperationResponseObservable response = (OperationResponseObservable) element;
            return Arrays.asList(response.getDescProperty(), response.getBodyProperty(), response.getHeadersProperty(),
                    response.getBodyMockData(), response.getHeadersMockData());
        }
        if (element instanceof ExternalDocumentationObservable) {
            ExternalDocumentationObservable externalDocs = (ExternalDocumentationObservable) element;
            return Arrays.asList(externalDocs.getUrlProperty(), externalDocs.getDescProperty());
        }
        // Leaves and any type not listed above have no children.
        return Collections.emptyList();
    }

    /** Whether parent is child or one of its ancestors. */
    public static boolean isParent(ApiPropertyObservable<?> parent, ApiPropertyObservable<?> child) {
        // Compares by identity and climbs until a null parent. A node counts as its own parent, so
        // isParent(x, x) is true.
        for (ApiPropertyObservable<?> node = child; node != null; node = node.getParent()) {
            if (node == parent) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the ApiPropertyObservable elements and preserves their order; every other element
     * is dropped.
     */
    public static List<ApiPropertyObservable<?>> filterAndCastByApiProperty(List<?> elements) {
        return elements.stream()
                .filter(ApiPropertyObservable.class::isInstance)
                .map(element -> (ApiPropertyObservable<?>) element)
                .collect(Collectors.toList());
    }

    /** The properties none of whose ancestors is in the list. */
    public static List<ApiPropertyObservable<?>> filterByFirstParent(List<ApiPropertyObservable<?>> properties) {
        // Quadratic in the list size. The identity check stops a property from excluding itself,
        // since isParent(x, x) is true. Example: [path, an operation of that path, that
        // operation's summary] keeps only the path.
        return properties.stream()
                .filter(property -> properties.stream().noneMatch(other -> other != property && isParent(other, property)))
                .collect(Collectors.toList());
    }

    public static boolean hasOperationMethod(PathObservable path, PathObservable.Method method) {
        // A null path counts as having no operation.
        return path != null && path.getOperation(method) != null;
    }

    public static boolean hasService(OperationObservable operation) {
        return operation != null && operation.getService() != null;
    }

    /** Whether the operation has no body parameter yet. */
    public static boolean canBodyParameter(OperationObservable operation) {
        // A null, empty or whitespace-only name means no body parameter has been set. The
        // operation itself must not be null.
        return StringUtils.isBlank(operation.getBodyParameterObservable().getName());
    }

    /** Whether the element has a cell the operations tree can edit. */
    public static boolean canEditApiProperty(Object element) {
        // Elements of these types always have an editable cell.
        if (element instanceof OperationObservable || element instanceof PathObservable || element instanceof OperationParameterObservable
                || element instanceof OperationResponseObservable || element instanceof ApiFieldPropertyObservable
                || element instanceof MockDataObservable || element instanceof OperationServiceObservable) {
            return true;
        }
        // Any other property is editable only as an item of a collection, and never as an item of
        // an operation list.
        return element instanceof ApiPropertyObservable && ((ApiPropertyObservable<?>) element).getParent() instanceof ApiCollectionPropertyObservable
                && !(((ApiPropertyObservable<?>) element).getParent() instanceof OperationListObservable);
    }

    public static boolean isValidBasePath(String basePath) {
        // Null is rejected here and in the three name checks below it.
        return basePath != null && BASE_PATH.matcher(basePath).matches();
    }

    public static boolean isValidPathParameterName(String name) {
        return name != null && PATH_PARAMETER_NAME.matcher(name).matches();
    }

    public static boolean isValidUriField(String name) {
        return name != null && URI_FIELD.matcher(name).matches();
    }

    public static boolean isValidHeaderField(String name) {
        return name != null && HEADER_FIELD.matcher(name).matches();
    }

    /**
     * Whether the input property can back the parameter: a body takes any property; a form
     * parameter any but a model (files aside); the others a single value (arrays but in a path).
     */
    public static boolean isValidForParameter(GloopObjectObservable<?> property, OperationParameterObservable parameter) {
        // An observable is unwrapped to its Gloop object. Anything that yields none cannot back a
        // parameter.
        GloopObject<?> object = gloopObject(property);
        if (object == null) {
            return false;
        }
        OperationParameterType type = parameter.getType();
        // When no parameter type has been chosen yet, any property is accepted.
        if (type == null) {
            return true;
        }
        if (type == OperationParameterType.FORM) {
            // A form parameter accepts every non-model property. A model is accepted only when it
            // references MULTIPART_FILE.
            return !(object instanceof GloopModel) || MULTIPART_FILE.equals(((GloopModel) object).getReference());
        }
        // Every remaining type needs a single scalar value, so models, object-objects and byte
        // arrays are rejected.
        if (object instanceof GloopModel || object instanceof GloopObjectObject || object instanceof GloopByteArray) {
            return false;
        }
        // Arrays pass everywhere except in a PATH parameter. A string array is rejected there,
        // while a plain string passes.
        return type != OperationParameterType.PATH || !object.isArray();
    }

    /** Whether no parameter but the one named current uses the property's name. */
    public static boolean notContainsParameter(String current, Object property, List<OperationParameter> parameters) {
        GloopObject<?> object = gloopObject(property);
        String name = object == null ? null : object.getName();
        // Keeping the parameter's own name counts as valid. Example: current "id" with a property
        // named "id" passes even though the list holds "id". A property with no Gloop object has a
        // null name.
        return Objects.equals(current, name) || parameters.stream().noneMatch(parameter -> Objects.equals(parameter.getName(), name));
    }

    /** Whether no other response of the operation uses the status code. */
    public static boolean isValidResponseStatus(Integer status, OperationResponseObservable response) {
        // A null status is rejected. The response's own code passes, and so does any code on a
        // response not attached to an operation. Otherwise no response of the operation may
        // already use the code.
        return status != null && (status == response.getStatusCode() || response.getOperation() == null
                || response.getOperation().getResponses().stream().noneMatch(other -> other.getCode() == status));
    }

    /** A response code is a non-array string or integer property. */
    public static boolean isValidResponseCode(Object property) {
        GloopObject<?> object = gloopObject(property);
        // Example: an integer property passes, while an integer array or a boolean property fails.
        return object != null && !object.isArray() && (object instanceof GloopString || object instanceof GloopInteger);
    }

    public static boolean isValidResponseBodyObject(Object property) {
        // Any property backed by a Gloop object can be a response body.
        return gloopObject(property) != null;
    }

    /** Response headers are a non-array model. */
    public static boolean isValidResponseHeadersModel(Object property) {
        GloopObject<?> object = gloopObject(property);
        // instanceof is false for null, so a property with no Gloop object fails.
        return object instanceof GloopModel && !object.isArray();
    }

    /** A headers candidate is a valid headers model without model properties. */
    public static boolean isValidResponseHeader(Object property) {
        // The cast holds because the first check proved a GloopModel. Only the model's direct
        // properties are checked for nested models.
        return isValidResponseHeadersModel(property)
                && ((GloopModel) gloopObject(property)).getGloopProperties().stream().noneMatch(GloopModel.class::isInstance);
    }

    public static boolean isValidService(GloopServiceMetadata service) {
        return service != null;
    }

    /** Whether one of the media types (or ranges, e.g. "text/*") covers the media type. */
    public static boolean containsMediaType(List<String> mediaTypes, MediaType mediaType) {
        return mediaTypes.stream().anyMatch(type -> {
            try {
                // Parameters are stripped on both sides, so "text/plain; charset=utf-8" in the
                // list covers text/plain. An entry that fails to parse counts as no match instead
                // of throwing.
                return mediaType.withoutParameters().is(MediaType.parse(type.trim()).withoutParameters());
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
    }

    /** The path with one leading slash, no repeated or trailing slashes: " a//b/ " gives "/a/b". */
    public static String sanitizePath(String path) {
        // Null and blank input both give an empty string, which is returned unchanged.
        String trimmed = StringUtils.trimToEmpty(path);
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        // Example: " a//b/ " trims to "a//b/", becomes "/a//b/", and its runs of slashes collapse
        // to give "/a/b/".
        String sanitized = ("/" + trimmed).replaceAll("/{2,}", "/");
        // The trailing slash is dropped unless the whole result is "/", so an input of "/" stays
        // "/".
        return sanitized.length() > 1 && sanitized.endsWith("/") ? sanitized.substring(0, sanitized.length() - 1) : sanitized;
    }

    private static <T> T ancestor(Object element, Class<T> type) {
        // The search starts at the element itself, so an OperationObservable is its own operation.
        // It stops at a null parent or at the first node that is not an ApiPropertyObservable.
        for (Object node = element; node instanceof ApiPropertyObservable; node = ((ApiPropertyObservable<?>) node).getParent()) {
            if (type.isInstance(node)) {
                return type.cast(node);
            }
        }
        return null;
    }

    private static GloopObject<?> gloopObject(Object property) {
        // Accepts an observable wrapper or a bare Gloop object. Anything else, including null,
        // gives null.
        if (property instanceof GloopObjectObservable) {
            return ((GloopObjectObservable<?>) property).getGloopObject();
        }
        return property instanceof GloopObject ? (GloopObject<?>) property : null;
    }
}
