/*
 * Builds the undoable edits behind the REST API designer: adding and removing paths, operations,
 * parameters, responses, tags, consumes and produces, and setting their fields. Each public method
 * returns an IUndoableOperation and changes nothing in the model itself, with two exceptions: the
 * add-parameter and add-response methods clear fields on their argument right away. Most results
 * are a single SetPropertyOperation or ModifyListOperation, or a BatchOperation that groups
 * several of them under one label. createDelete routes any selected element to the matching
 * removal or clearing edit, and makeCut batches those deletes.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.apidesign.core.ApiCollectionPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.MockDataObservable;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterListObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.TagObservable;
import io.toro.coder.gloop.apidesign.ui.rest.service.AddPropertyServiceOperation;
import io.toro.coder.gloop.apidesign.ui.rest.service.RenamePropertyServiceOperation;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.gloop.core.operation.SetPropertyOperation;
import io.toro.gloop.api.rest.MockData;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.List;
import java.util.Objects;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.databinding.observable.list.IObservableList;

/**
 * Stateless holder of static factory methods; nothing is cached between calls, so every call
 * builds a new operation object from the arguments' current values.
 */
public class RestApiOperationFactory {

    // path
    public static IUndoableOperation createAddPath(PathObservable path, List<PathObservable> paths) {
        // Passes -1 as the index and leaves its meaning to ModifyListOperation.
        return createAddPath(path, paths, -1);
    }

    public static IUndoableOperation createAddPath(PathObservable path, List<PathObservable> paths, int index) {
        // The path is wrapped in an operation only; the list is not touched until that operation
        // runs.
        return new ModifyListOperation("New Path", paths, path, index);
    }

    public static IUndoableOperation createAddOperation(PathObservable.Method method, OperationListObservable operationList) {
        // Starts from a blank Operation and a null service, so the new operation has no backing
        // service.
        return createAddOperation(method, new Operation(), null, operationList);
    }

    /**
     * Builds the operation observable right away through RestApiObservableFactory, under the
     * list's source, and stores it in the method's slot of that source.
     */
    public static IUndoableOperation createAddOperation(PathObservable.Method method, Operation operation, GloopServiceMetadata service, OperationListObservable operationList) {
        // The slot is the lower-cased enum name, so GET is stored under "get".
        return new SetPropertyOperation(operationList.getSource(), method.name().toLowerCase(),
                RestApiObservableFactory.makeOperation(operationList.getSource(), operation, method, service));
    }

    public static IUndoableOperation createAddOperation(OperationObservable operation, PathObservable path) {
        // Uses the slot named by the operation's own method, so it only puts the operation back
        // where its method says it belongs.
        return new SetPropertyOperation(path, operation.getMethod().property(), operation);
    }

    public static IUndoableOperation createSetOperationParameterType(OperationParameterType paramType, OperationParameterObservable param) {
        // Writes the "value" of the parameter's type sub-property, not a field on the parameter
        // itself.
        return new SetPropertyOperation(param.getTypeProperty(), "value", paramType);
    }

    public static IUndoableOperation createAddOperationParameter(OperationParameterObservable operationParameter, OperationParameterListObservable operationParameterList) {
        // Same -1 index default as createAddPath.
        return createAddOperationParameter(operationParameter, operationParameterList, -1);
    }

    public static IUndoableOperation createAddOperationParameter(OperationParameterObservable operationParameter,
                                                                  OperationParameterListObservable operationParameterList,
                                                                  int index) {
        // A null parameter yields null rather than an operation, so callers must check before
        // running the result.
        if (operationParameter != null) {

            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Create Parameter");

            // The name is saved and then cleared on the argument at once, when this method is
            // called and not when the batch runs. The list insert below therefore adds a nameless
            // parameter, and the name is applied as a separate step. For a parameter named "id",
            // the list gets a parameter with a null name, then the second step sets "id".
            String oldName = operationParameter.getName();
            operationParameter.setName(null);

            // The insert must come first in the batch so that the name-setting step below acts on
            // a parameter that is already in the list.
            builder.addOperation(new ModifyListOperation("New Parameter", operationParameterList.getCollection(), operationParameter, index));
            // Set name after param exists
            builder.addOperation(createSetOperationParameter(oldName, operationParameter));

            return builder.build();
        }

        return null;
    }

    public static IUndoableOperation createSetOperationParameter(String name, OperationParameterObservable parameter) {
        // A one-step batch; createDelete reuses it with a null name to clear a body parameter.
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Set Parameter");

        builder.addOperation(new SetPropertyOperation(parameter, "name", name));

        return builder.build();
    }

    public static IUndoableOperation createSetOperationResponseStatus(int status, OperationResponseObservable response) {
        // The int status is autoboxed into the property value.
        return new SetPropertyOperation(response, "statusCode", status);
    }

    public static IUndoableOperation createSetOperationResponseBody(String body, OperationResponseObservable response) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Set Response Body");
        // Targets the response's body sub-property and writes its "body" field.
        builder.addOperation(new SetPropertyOperation(response.getBodyProperty(), "body", body));

        return builder.build();
    }

    public static IUndoableOperation createSetOperationResponseHeader(String headers, OperationResponseObservable response) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Set Response Header");
        // Targets the headers sub-property and writes its "headers" field, matching
        // createSetOperationResponseBody.
        builder.addOperation(new SetPropertyOperation(response.getHeadersProperty(), "headers", headers));

        return builder.build();
    }

    public static IUndoableOperation createAddOperationResponse(OperationResponseObservable operationResponse, OperationResponseListObservable operationResponseList) {
        return createAddOperationResponse(operationResponse, operationResponseList, -1);
    }

    public static IUndoableOperation createAddOperationResponse(OperationResponseObservable operationResponse,
                                                                OperationResponseListObservable operationResponseList,
                                                                int index) {
        // Null response means no operation and a null return, as with parameters.
        if (operationResponse != null) {
            // Body and headers are read before they are cleared, because the clearing below
            // happens on the argument immediately and the saved values are the only copy kept
            // here.
            String oldBody = operationResponse.getBody();
            String oldHeaders = operationResponse.getHeaders();
            operationResponse.setBody(null);
            operationResponse.setHeaders(null);

            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Create Response");
            // Insert first, so the body and header steps that follow act on a response already in
            // the list. For a response with body "Pet" and headers "X-Rate", the list gets a
            // response with both null, then "Pet" and "X-Rate" are set in that order.
            builder.addOperation(new ModifyListOperation("New Response", operationResponseList.getCollection(), operationResponse, index));
            // Restore body and headers after response exists in model
            builder.addOperation(createSetOperationResponseBody(oldBody, operationResponse));
            builder.addOperation(createSetOperationResponseHeader(oldHeaders, operationResponse));

            return builder.build();
        }

        return null;
    }


    public static IUndoableOperation createSetService(GloopServiceMetadata service, OperationServiceObservable operationService) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Set Service");

        // Both stay null when service is null, which clears location and type; createDelete relies
        // on this to unbind a service.
        String location = null;
        String type = null;

        if (service != null) {
            // A non-null service stores its name as the location and the literal type "gloop".
            location = service.getName();
            type = "gloop";
        }

        // Three steps in one batch, so location, type and the service object change together under
        // the single "Set Service" label.
        builder.addOperation(new SetPropertyOperation(operationService, "operationLocation", location));
        builder.addOperation(new SetPropertyOperation(operationService, "operationType", type));
        builder.addOperation(new SetPropertyOperation(operationService, "service", service));

        return builder.build();
    }

    public static IUndoableOperation createAddOperationTag(ApiPropertyObservable<String> tag, OperationTagListObservable operationTagList) {
        // Passes true as the list flag; every delete branch in createDelete passes false for that
        // flag.
        return new ModifyListOperation("New Tag", operationTagList.getCollection(), tag, true);
    }

    public static IUndoableOperation createAddOperationTag(String tag, OperationTagListObservable operationTagList) {
        // Wraps the raw string in a property model whose parent is the tag list itself (cast to
        // ApiPropertyObservable), then defers to the overload above.
        return createAddOperationTag(RestApiObservableFactory.makeModel((ApiPropertyObservable) operationTagList, tag), operationTagList);
    }

    public static IUndoableOperation createAddConsume(ApiPropertyObservable<String> consume, OperationConsumeListObservable operationConsumeList) {
        // A null consume value returns null instead of an operation.
        if (consume != null) {
            return new ModifyListOperation("New Consume", operationConsumeList.getCollection(), consume, true);
        }

        return null;
    }

    public static IUndoableOperation createAddProduce(ApiPropertyObservable<String> produce, OperationProduceListObservable operationProduceList) {
        // Same null guard as createAddConsume.
        if (produce != null) {
            return new ModifyListOperation("New Produce", operationProduceList.getCollection(), produce, true);
        }

        return null;
    }

    public static IUndoableOperation createEditTagName(TagObservable tag, String newName) {
        // One property edit; createEditTag uses it only when the name really changed.
        return new SetPropertyOperation(tag, "name", newName);
    }

    public static IUndoableOperation createEditTagDescription(TagObservable tag, String newDescription) {
        // Used by createEditTag when the description differs.
        return new SetPropertyOperation(tag, "description", newDescription);
    }

    public static IUndoableOperation createEditExternalDocDescription(ExternalDocumentationObservable externalDoc, String newDescription) {
        // Edits the external documentation object, not the tag itself.
        return new SetPropertyOperation(externalDoc, "description", newDescription);
    }

    public static IUndoableOperation createEditExternalDocUrl(ExternalDocumentationObservable externalDoc, String newUrl) {
        // Used by createEditTag for the external docs URL.
        return new SetPropertyOperation(externalDoc, "url", newUrl);
    }

    public static IUndoableOperation createEditTag(TagObservable tag, TagObservable newTag) {
        // Compares the current tag with a draft copy and batches edits only for fields that
        // differ, so an unchanged draft yields an empty batch. If only the description changed
        // from "pets" to "pet store", the batch holds a single description edit.
        BatchOperation.BatchOperationBuilder operationBuilder = new BatchOperation.BatchOperationBuilder("Edit Tag");

        // Objects.equals treats two nulls as equal, so a null name that stays null adds no step.
        if (!Objects.equals(tag.getName(), newTag.getName())) {
            operationBuilder.addOperation(createEditTagName(tag, newTag.getName()));
        }

        if (!Objects.equals(tag.getDescription(), newTag.getDescription())) {
            operationBuilder.addOperation(createEditTagDescription(tag, newTag.getDescription()));
        }

        // Both tags must carry an external documentation observable, since the calls below
        // dereference them without a null check.
        ExternalDocumentationObservable externalDoc = tag.getExternalDocumentationObservable();
        ExternalDocumentationObservable newExternalDoc = newTag.getExternalDocumentationObservable();

        // Each external docs field is compared and edited on its own, like name and description
        // above.
        if (!Objects.equals(externalDoc.getDescription(), newExternalDoc.getDescription())) {
            operationBuilder.addOperation(createEditExternalDocDescription(externalDoc, newExternalDoc.getDescription()));
        }

        if (!Objects.equals(externalDoc.getUrl(), newExternalDoc.getUrl())) {
            operationBuilder.addOperation(createEditExternalDocUrl(externalDoc, newExternalDoc.getUrl()));
        }

        return operationBuilder.build();
    }

    /**
     * Replaces one element with another by two list operations in order: oldValue with flag false,
     * then newValue with flag true. For a list [a, b] with oldValue a and newValue c, the first
     * step acts on a and the second on c. Both run as a single batch labelled "Edit Value".
     */
    public static IUndoableOperation createSetCollectionValue(IObservableList<Object> collection, Object oldValue, Object newValue) {
        BatchOperation.BatchOperationBuilder batchOperationBuilder = new BatchOperation.BatchOperationBuilder("Edit Value");
        batchOperationBuilder.addOperation(new ModifyListOperation("Edit Value", collection, oldValue, false));
        batchOperationBuilder.addOperation(new ModifyListOperation("Edit Value", collection, newValue, true));
        return batchOperationBuilder.build();
    }

    public static IUndoableOperation createSetResponseHeader(String name, ApiFieldPropertyObservable<?> fieldProp) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Edit Response Header");

        // Writes "value" on the field property; the casts pick the PropertyObservable and Object
        // overload of the SetPropertyOperation constructor.
        builder.addOperation(new SetPropertyOperation((PropertyObservable) fieldProp, "value", (Object) name));

        return builder.build();
    }

    public static IUndoableOperation createSetOperationResponseCode(String responseCodeField, OperationObservable operationObservable) {
        // Writes "responseCodeField" on the operation's response-code sub-property.
        return new SetPropertyOperation(operationObservable.getResponseCodeProperty(), "responseCodeField", responseCodeField);
    }

    public static IUndoableOperation createSetOperationMethod(OperationObservable operation, OperationObservable oldOperation, PathObservable.Method newMethod) {
        // Uses the four-argument form also used by the toggle methods below, with the old and the
        // new value for the newMethod slot of the operation's path: oldOperation is the value
        // being replaced and operation is the value put there.
        return new SetPropertyOperation(operation.getPathObservable(), newMethod.property(), oldOperation, operation);
    }


    /**
     * Each operation's deprecated flag is flipped on its own, not set to one shared value. With
     * two selected operations, one deprecated and one not, the result is the reverse: the first
     * becomes not deprecated and the second deprecated.
     */
    public static IUndoableOperation createToggleOperationDeprecated(List<OperationObservable> operations) {

        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Toggle Deprecate Operation");

        for (OperationObservable operation: operations) {
            // isDeprecated is read now, at build time, so the flip is based on the state when the
            // batch is created.
            builder.addOperation(createSetOperationDeprecated(operation, !operation.isDeprecated()));
        }

        return builder.build();
    }

    public static IUndoableOperation createToggleOperationEnabled(OperationObservable operation) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Toggle Enable Operation");
        // Old and new enabled values are both fixed at build time from isEnabled: for an enabled
        // operation, old is true and new is false.
        builder.addOperation(new SetPropertyOperation(operation, "enabled", operation.isEnabled(), !operation.isEnabled()));
        return builder.build();
    }

    /**
     * Unlike the toggles above, this sets every operation's mock flag to the same given value,
     * recording each one's current value as the old value.
     */
    public static IUndoableOperation createToggleMultiMockData(Iterable<OperationObservable> operations, boolean mock) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Toggle Mock Data");
        for (OperationObservable operation: operations) {
            builder.addOperation(new SetPropertyOperation(operation, "mock", operation.isMock(), mock));
        }
        return builder.build();
    }

    public static IUndoableOperation createSetOperationDeprecated(OperationObservable operation, boolean deprecated) {
        // Delegates to the field-based overload through the operation's deprecated sub-property.
        return createSetOperationDeprecated(operation.getDeprecatedProperty(), deprecated);
    }

    public static IUndoableOperation createSetOperationDeprecated(ApiFieldPropertyObservable<Operation> deprecatedField, boolean deprecated) {
        // The old value is read from the field's "deprecated" property at build time and passed
        // next to the new one.
        return new SetPropertyOperation(deprecatedField, "deprecated", deprecatedField.getPropertyValue("deprecated"), deprecated);
    }

    public static IUndoableOperation createConvertToOperation(OperationObservable operation, PathObservable.Method newMethod) {
        // oldMethod is the slot the operation sits in now; oldOperation is whatever already sits
        // in the target slot, and may be null.
        PathObservable.Method oldMethod = operation.getMethod();
        OperationObservable oldOperation = (OperationObservable) operation.getPathObservable().getPropertyValue(newMethod.property());

        // The label includes the enum's toString, for example "Convert To POST Operation".
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder(String.format("Convert To %s Operation", newMethod));

        // Remove existing operation
        if (oldOperation == null) {
            // If the target slot is empty, the operation's current slot is cleared first, so it
            // ends up only under newMethod.
            builder.addOperation(new SetPropertyOperation(operation.getPathObservable(), oldMethod.property(), null));
        }

        // Puts the operation into the target slot and records the previous occupant, possibly
        // null, as the old value.
        builder.addOperation(createSetOperationMethod(operation, oldOperation, newMethod));

        // Replace existing operation
        if (oldOperation instanceof OperationObservable) {
            builder.addOperation(createSetOperationMethod(oldOperation, operation, oldMethod));
        }

        return builder.build();
    }

    public static IUndoableOperation createDelete(Object element) {
        // The instanceof branches run in order and the first match wins, so an element that fits
        // several types takes the earliest branch. Tags and paths are handled only when they
        // belong to a REST API; otherwise they drop through to later branches or to null.
        if (element instanceof TagObservable && ((TagObservable) element).getRestApi() != null) {
            // Removes the tag from the API's global tag list with the false flag.
            return new ModifyListOperation("Delete Global Tag", ((TagObservable) element).getRestApi().getTagsObservable(), (TagObservable) element, false);
        }
        else if (element instanceof PathObservable && ((PathObservable) element).getRestApi() != null) {
            PathObservable pathObservable = (PathObservable) element;
            // Removes the path from its API's path list.
            return new ModifyListOperation("Delete Path", ((PathObservable) element).getRestApi().getPathsObservable(), pathObservable, false);
        }
        else if (element instanceof OperationObservable) {
            OperationObservable operation = (OperationObservable) element;
            // An operation is removed by clearing the slot for its method on the path; there is no
            // list to remove it from.
            return new SetPropertyOperation(operation.getPathObservable(), operation.getMethod().property(), null);
        }
        else if (element instanceof OperationServiceObservable) {
            OperationServiceObservable operationService = (OperationServiceObservable) element;
            // A service is not removed; its binding is cleared through createSetService with a
            // null service.
            return createSetService(null, operationService);
        }
        else if (element instanceof OperationBodyParameterObservable) {
            // A body parameter keeps its place and only has its name set to null, while other
            // parameters in the next branch are removed from the operation's parameter list.
            return createSetOperationParameter(null, (OperationBodyParameterObservable) element);
        }
        else if (element instanceof OperationParameterObservable) {
                OperationParameterObservable operationParameterObservable = (OperationParameterObservable) element;
                // Takes the parameter list from the parameter's own operation, so the parameter
                // must know its operation.
                return new ModifyListOperation("Delete Operation Parameter", operationParameterObservable.getOperation().getParametersObservable(), operationParameterObservable, false);

        }
        else if (element instanceof OperationResponseObservable) {
                OperationResponseObservable operationResponseObservable = (OperationResponseObservable) element;
                // Removes the response from its operation's response list.
                return new ModifyListOperation("Delete Operation Response", operationResponseObservable.getOperation().getResponsesObservable(), operationResponseObservable, false);
        }
        else if (element instanceof MockDataObservable) {
            // Clears both the mock data text and its type to null.
            return createSetMockDataValue((MockDataObservable) element, null, null);
        }
        else if (element instanceof ApiFieldPropertyObservable) {
            ApiFieldPropertyObservable<?> fieldPropertyObservable = (ApiFieldPropertyObservable<?>) element;
            // For body, headers and response code fields, two steps run: the field's value is
            // cleared with its current value kept as the old one, then the matching model field on
            // the source is cleared. These are the same fields ("bodyObject", "headersModel",
            // "responseCodeObject") that the createAddSet...PropertyOperation methods fill.
            if ("body".equals(fieldPropertyObservable.getProperty())) {
                BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Delete Response Body");
                builder.addOperation(new SetPropertyOperation((PropertyObservable) fieldPropertyObservable, "value", (Object) fieldPropertyObservable.getValue(), (Object) null));
                // Casts the field's source to a response, so a "body" field must belong to an
                // OperationResponseObservable.
                builder.addOperation(new SetPropertyOperation((OperationResponseObservable) fieldPropertyObservable.getSource(), "bodyObject", null));
                return builder.build();
            } else if ("headers".equals(fieldPropertyObservable.getProperty())) {
                BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Delete Response Headers");
                builder.addOperation(new SetPropertyOperation((PropertyObservable) fieldPropertyObservable, "value", (Object) fieldPropertyObservable.getValue(), (Object) null));
                builder.addOperation(new SetPropertyOperation(fieldPropertyObservable.getSource(), "headersModel", null));
                return builder.build();
            } else if ("responseCodeField".equals(fieldPropertyObservable.getProperty())) {
                BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Delete Response Code");
                builder.addOperation(new SetPropertyOperation((PropertyObservable) fieldPropertyObservable, "value", (Object) fieldPropertyObservable.getValue(), (Object) null));
                builder.addOperation(new SetPropertyOperation(fieldPropertyObservable.getSource(), "responseCodeObject", null));
                return builder.build();
            }

            // Any other field property only has its value cleared, with no companion model field.
            return new SetPropertyOperation((PropertyObservable) fieldPropertyObservable, "value", (Object) fieldPropertyObservable.getValue(), (Object) null);
        }
        else if (element instanceof ApiPropertyObservable) {
            ApiPropertyObservable<?> collectionValuePropertyObservable = (ApiPropertyObservable<?>) element;
            // A plain property is deletable only when its parent is a collection; it is then
            // removed from that collection's list. Any other element falls through to null.
            if (collectionValuePropertyObservable.getParent() instanceof ApiCollectionPropertyObservable) {
                ApiCollectionPropertyObservable<Object, ApiPropertyObservable<?>> apiCollection = (ApiCollectionPropertyObservable<Object, ApiPropertyObservable<?>>)collectionValuePropertyObservable.getParent();

                return new ModifyListOperation("Delete Value", apiCollection.getCollection(), collectionValuePropertyObservable, false);
            }
        }

        // Reached for every element type not matched above, so callers get null instead of an
        // operation.
        return null;
    }

    /**
     * Batches one createDelete per selected property, in list order, under the single "Cut API
     * Property" label.
     */
    public static IUndoableOperation makeCut(List<ApiPropertyObservable<?>> properties) {

        BatchOperation.BatchOperationBuilder undoOperationBuilder = new BatchOperation.BatchOperationBuilder("Cut API Property");

        for (ApiPropertyObservable<?> property: properties) {
            undoOperationBuilder.addOperation(createDelete(property));
        }

        return undoOperationBuilder.build();
    }


    public static IUndoableOperation createRenameResponseBodyProperty(OperationResponseObservable response, String newName, ServiceModifier serviceModifier) {
        // The flag false is passed for response body, headers and response code renames, and true
        // only for parameter renames below.
        return new RenamePropertyServiceOperation(response.getBody(), newName, false, response.getOperation(), serviceModifier);
    }

    public static IUndoableOperation createRenameResponseHeaderProperty(OperationResponseObservable response, String newName, ServiceModifier serviceModifier) {
        // Renames from the response's current headers value to newName.
        return new RenamePropertyServiceOperation(response.getHeaders(), newName, false, response.getOperation(), serviceModifier);
    }

    public static IUndoableOperation createRenameResponseCodeProperty(OperationObservable operation, String newName, ServiceModifier serviceModifier) {
        // Reads the current response code field from the operation itself rather than from a
        // response.
        return new RenamePropertyServiceOperation(operation.getResponseCodeField(), newName, false, operation, serviceModifier);
    }

    public static IUndoableOperation createRenameParameterProperty(OperationParameterObservable parameter, String newName, ServiceModifier serviceModifier) {
        // Uses the parameter's current name as the old name and passes the true flag.
        return new RenamePropertyServiceOperation(parameter.getName(), newName, true, parameter.getOperation(), serviceModifier);
    }

    public static IUndoableOperation createAddSetResponseCodePropertyOperation(GloopObjectObservable<?> property,
                                                                               int targetIndex,
                                                                               OperationObservable operation,
                                                                               ServiceModifier serviceModifier) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Add Response Code Property");
        // The property is cloned with an empty resolver, and the model is then pointed at the
        // clone rather than at the argument; the service operation gets both the original and the
        // clone.
        GloopObjectObservable<?> clonedProperty = (GloopObjectObservable<?>) GloopObservableFactory.clone(CoderGloopResolver.empty(), property);
        // The service-side step comes before the model field is set, in this batch and in the
        // three similar methods below.
        builder.addOperation(new AddPropertyServiceOperation(property, clonedProperty, targetIndex, false, operation, serviceModifier));
        // Stores the clone as the operation's "responseCodeObject"; deleting the response code
        // field clears it again.
        builder.addOperation(new SetPropertyOperation(operation, "responseCodeObject", clonedProperty));

        return builder.build();
    }

    public static IUndoableOperation createAddSetResponseBodyPropertyOperation(OperationResponseObservable response,
                                                                               GloopObjectObservable<?> property,
                                                                               int targetIndex,
                                                                               ServiceModifier serviceModifier) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Add Response Body Property");
        // Same clone-then-assign pattern as the response code case, keyed to the response's
        // operation.
        GloopObjectObservable<?> clonedProperty = (GloopObjectObservable<?>) GloopObservableFactory.clone(CoderGloopResolver.empty(), property);
        builder.addOperation(new AddPropertyServiceOperation(property, clonedProperty, targetIndex, false, response.getOperation(), serviceModifier));
        // Sets "bodyObject" on the response, the field that the body delete in createDelete
        // clears.
        builder.addOperation(new SetPropertyOperation(response, "bodyObject", clonedProperty));

        return builder.build();
    }

    public static IUndoableOperation createAddSetResponseHeaderPropertyOperation(OperationResponseObservable response,
                                                                                 GloopObjectObservable<?> property,
                                                                                 int targetIndex,
                                                                                 ServiceModifier serviceModifier) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Add Response Header Property");
        // Same pattern for headers, with the response's operation passed to the service step.
        GloopObjectObservable<?> clonedProperty = (GloopObjectObservable<?>) GloopObservableFactory.clone(CoderGloopResolver.empty(), property);
        builder.addOperation(new AddPropertyServiceOperation(property, clonedProperty, targetIndex, false, response.getOperation(), serviceModifier));
        // Sets "headersModel", which the headers delete in createDelete clears.
        builder.addOperation(new SetPropertyOperation(response, "headersModel", clonedProperty));

        return builder.build();
    }

    public static IUndoableOperation createAddSetParameterPropertyOperation(GloopObjectObservable<?> property, int targetIndex, OperationParameterObservable parameter, ServiceModifier serviceModifier) {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Add Parameter Property");
        // The only add-property variant passing true to the service operation, matching the
        // parameter rename.
        GloopObjectObservable<?> clonedProperty = (GloopObjectObservable<?>) GloopObservableFactory.clone(CoderGloopResolver.empty(), property);
        builder.addOperation(new AddPropertyServiceOperation(property, clonedProperty, targetIndex, true, parameter.getOperation(), serviceModifier));
        // Stores the clone as the parameter's "gloopObject".
        builder.addOperation(new SetPropertyOperation(parameter, "gloopObject", clonedProperty));

        return builder.build();
    }

    public static IUndoableOperation createSetMockDataValue(MockDataObservable mockDataObservable, String mockData, MockData.MockDataType mockDataType)   {
        BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Set Mock Data");

        // Text and type are set as two steps of one batch; passing null for both, as createDelete
        // does, clears the mock data.
        builder.addOperation(new SetPropertyOperation(mockDataObservable, "mockData", mockData));
        builder.addOperation(new SetPropertyOperation(mockDataObservable, "mockDataType", mockDataType));

        return builder.build();
    }
}
