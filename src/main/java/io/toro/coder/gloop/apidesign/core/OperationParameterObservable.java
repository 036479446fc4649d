/*
 * Keeps a parameter model in step with one property of its operation's input model. The parameter
 * is matched to that property by name through OperationObservable.child. Each bound object is
 * passed to OperationObservable.follow together with the renamed listener, and that listener
 * carries renames of the property into the parameter's name. Setting the name looks the property
 * up again, and setting the property copies its name. Either way a "name" event fires before the
 * "gloopObject" event.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;

import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * A parameter of an operation, bound by name to a property of the service's input model.
 */
public class OperationParameterObservable extends ApiPropertyObservable<OperationParameter> implements ApiFieldParent {

    private OperationObservable operation;
    private GloopObjectObservable<?> gloopObject;
    /** A rename of the bound input property renames the parameter. */
    private final PropertyChangeListener renamed = e -> setAndFire("name", getName(), this::setModelName, (String) e.getNewValue());

    OperationParameterObservable(OperationObservable operation, OperationParameter parameter) {
        super(parameter);
        this.operation = operation;
        // Binds at construction without firing events. follow is given no old object, and the
        // lookup uses the name the model already has.
        gloopObject = OperationObservable.follow(null, OperationObservable.child(inputModel(), parameter.getName()), renamed);
    }

    public String getName() {
        return getModel().getName();
    }

    /** Renames the parameter; its object is resolved again from the input model. */
    public void setName(String name) {
        setAndFire("name", getName(), this::setModelName, name);
        // The lookup uses the new name. If the object found carries a different name,
        // setGloopObject writes that name and fires a second "name" event.
        setGloopObject(OperationObservable.child(inputModel(), name));
    }

    protected void setModelName(String name) {
        getModel().setName(name);
    }

    public OperationParameterType getType() {
        return getModel().getType();
    }

    public void setType(OperationParameterType type) {
        setAndFire("type", getType(), getModel()::setType, type);
    }

    public String getDescription() {
        return getModel().getDescription();
    }

    public void setDescription(String description) {
        setAndFire("description", getDescription(), getModel()::setDescription, description);
    }

    public GloopObjectObservable<?> getGloopObject() {
        return gloopObject;
    }

    /** Binds the input property; a non-null property also gives the parameter its name. */
    public void setGloopObject(GloopObjectObservable<?> gloopObject) {
        GloopObjectObservable<?> old = this.gloopObject;
        this.gloopObject = OperationObservable.follow(old, gloopObject, renamed);
        // Only a non-null object renames the parameter, so unbinding with null keeps the current
        // name. Example: a parameter named "id" that is bound to a property "userId" becomes
        // "userId" and fires a "name" event.
        if (gloopObject != null && !Objects.equals(gloopObject.getName(), getName())) {
            setAndFire("name", getName(), this::setModelName, gloopObject.getName());
        }
        // The event carries the argument as its new value, not the field's value returned by
        // follow.
        fire("gloopObject", old, gloopObject);
    }

    public OperationObservable getOperation() {
        return operation;
    }

    public void setOperation(OperationObservable operation) {
        this.operation = operation;
    }

    public ApiFieldPropertyObservable<OperationParameter> getTypeProperty() {
        return field("type");
    }

    public ApiFieldPropertyObservable<OperationParameter> getDescriptionProperty() {
        return field("description");
    }

    @Override
    public void setPropertyValue(String property, Object value) {
        // the type cell editor gives the index of the type
        if ("type".equals(property) && value instanceof Integer) {
            int index = (Integer) value;
            // An index outside the enum's range is dropped: no value is set and no event fires.
            // Example: -1 leaves the type as it was, and 0 selects the first constant.
            if (index < 0 || index >= OperationParameterType.values().length) {
                return;
            }
            value = OperationParameterType.values()[index];
        }
        // Other properties, and type values that are not integers, pass to the base class
        // unchanged.
        super.setPropertyValue(property, value);
    }

    private GloopModelObservable inputModel() {
        // Null when the parameter has no operation. Lookups then get a null model.
        return operation == null ? null : operation.getInputModel();
    }
}
