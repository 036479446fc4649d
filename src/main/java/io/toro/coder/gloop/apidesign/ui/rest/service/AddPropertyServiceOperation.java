/*
 * Adds a property to either the input or the output model of a Gloop service, and a counterpart
 * property to the same side of the REST operation's own model, as one undoable step. The
 * inputProperty flag picks the side for both models. On execute, the insert index is resolved and
 * both properties get the same name, unique within the service model; execute then delegates to
 * redo. Redo inserts both at targetIndex and sets their parents. Undo removes whatever sits at
 * that index in each list and clears its parent. So redo and undo expect the lists to be unchanged
 * since the previous step.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AddPropertyServiceOperation extends ModifyServiceOperation {
    private GloopObjectObservable<?> property;
    private OperationObservable operation;
    private boolean inputProperty;
    /**
     * Position in the model's property list; -1 means append at the end and is replaced on the
     * first execute, so later redo and undo calls reuse the same slot.
     */
    private int targetIndex;
    /**
     * Counterpart inserted into the operation's model; it can be null, in which case only the
     * service model is changed.
     */
    private GloopObjectObservable<?> operationServiceProperty;

    public AddPropertyServiceOperation(GloopObjectObservable<?> property, GloopObjectObservable<?> operationServiceProperty,
                                       int targetIndex, boolean inputProperty, OperationObservable operation,
                                       ServiceModifier serviceModifier) {
        super("Add Property Service", operation.getOperationType(), operation.getOperationLocation(), serviceModifier);
        this.property = property;
        this.targetIndex = targetIndex;
        this.inputProperty = inputProperty;
        this.operation = operation;
        this.operationServiceProperty = operationServiceProperty;
    }

    /**
     * The operation-side counterpart is built with GloopObservableFactory.clone from property,
     * using an empty resolver, so the two sides hold separate objects that each get their own
     * parent.
     */
    public AddPropertyServiceOperation(GloopObjectObservable<?> property, int targetIndex, boolean inputProperty,
                                       OperationObservable operation, ServiceModifier serviceModifier) {
        this(property, (GloopObjectObservable<?>) GloopObservableFactory.clone(CoderGloopResolver.empty(), property), targetIndex, inputProperty, operation, serviceModifier);
    }

    @Override
    protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info, Object service) {
        GloopModelObservable model = getModel(service);
        if (model != null) {
            // Example: a model with 3 properties turns -1 into 3, so the property is appended
            // after the last one; the field is overwritten so redo uses 3 as well.
            if (targetIndex == -1) {
                targetIndex = model.getProperties().size();
            }
            String name = property.getName();
            // Both objects take the same unique name; the delete operation later finds the two
            // sides by that shared name.
            String uniqueName = GloopUtil.generateUniqueName(model, name);
            property.setName(uniqueName);
            operationServiceProperty.setName(uniqueName);
        }
        // Execute shares the insertion path with redo, so a first run and a redo behave the same.
        return doRedo(monitor, info, service);
    }

    @Override
    protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info, Object service) {
        GloopModelObservable model = getModel(service);
        GloopModelObservable operationServiceModel = getOperationServiceModel(operation);
        if (model != null) {
            // Removes by the stored index rather than by identity, which relies on the list being
            // in the state redo left it.
            GloopObjectObservable<?> property = (GloopObjectObservable<?>) model.getProperties().remove(this.targetIndex);
            property.setParent(null);
            // Mirrors the guard in redo, so the operation side is only touched when it was
            // inserted there.
            if (operationServiceModel != null && operationServiceProperty != null) {
                GloopObjectObservable<?> propertyOperation = (GloopObjectObservable<?>) operationServiceModel.getProperties().remove(this.targetIndex);
                propertyOperation.setParent(null);
            }
            return Status.OK_STATUS;
        }
        // Reached when the service is not an AbstractGloopServiceObservable, so there is no model
        // to change.
        return Status.CANCEL_STATUS;
    }

    @Override
    protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info, Object service) {
        GloopModelObservable model = getModel(service);
        GloopModelObservable operationServiceModel = getOperationServiceModel(operation);
        if (model != null) {
            // add(index, …) shifts later entries right; targetIndex must lie between 0 and the
            // list size.
            model.getProperties().add(this.targetIndex, property);
            property.setParent((GloopObjectObservable<?>) model);
            if (operationServiceModel != null && operationServiceProperty != null) {
                operationServiceModel.getProperties().add(this.targetIndex, operationServiceProperty);
                operationServiceProperty.setParent((GloopObjectObservable<?>) operationServiceModel);
            }
            return Status.OK_STATUS;
        }
        return Status.CANCEL_STATUS;
    }

    public GloopObjectObservable<?> getPropertyOperation() {
        return operationServiceProperty;
    }

    /**
     * Returns the input model when inputProperty is set, otherwise the output model, and null for
     * any other kind of service object.
     */
    private GloopModelObservable getModel(Object service) {
        if (service instanceof AbstractGloopServiceObservable) {
            GloopModelObservable model = ((AbstractGloopServiceObservable) service).getOutputModel();
            if (inputProperty) {
                model = ((AbstractGloopServiceObservable) service).getInputModel();
            }
            return model;
        }
        return null;
    }

    /**
     * Same input/output choice made on the operation; callers check the result for null before
     * using it.
     */
    private GloopModelObservable getOperationServiceModel(OperationObservable operation) {
        GloopModelObservable model = operation.getOutputModel();
        if (inputProperty) {
            model = operation.getInputModel();
        }
        return model;
    }
}
