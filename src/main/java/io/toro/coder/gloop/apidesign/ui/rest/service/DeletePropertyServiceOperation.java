/*
 * Removes a named property from the input or output model of a Gloop service, and the same-named
 * property from the matching side of the REST operation's model, as one undoable step. Execute
 * looks up both properties by name and records their indices. It cancels when the service model
 * has no such property; otherwise it delegates to redo. Redo removes the operation-side entry
 * first and then the service-side one. Undo reinserts each at its recorded index and restores its
 * parent, so both lists are put back in their original order.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DeletePropertyServiceOperation extends ModifyServiceOperation {
    private String propertyName;
    private boolean inputProperty;
    /**
     * Stays -1 until execute finds the property; undo uses it to tell whether anything was
     * removed.
     */
    private int oldIndex = -1;
    /**
     * Stays -1 when the operation model has no child with that name; redo and undo then leave the
     * operation side alone.
     */
    private int oldIndexOperation = -1;
    private GloopObjectObservable<?> property;
    private OperationObservable operation;
    private GloopObjectObservable<?> operationServiceProperty;

    public DeletePropertyServiceOperation(String label, String propertyName, boolean inputProperty,
                                          OperationObservable operation, ServiceModifier serviceModifier) {
        super(label, operation.getOperationType(), operation.getOperationLocation(), serviceModifier);
        this.propertyName = propertyName;
        this.inputProperty = inputProperty;
        this.operation = operation;
    }

    @Override
    protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info, Object service) {
        GloopModelObservable model = getModel(service);
        GloopModelObservable modelOperation = getOperationServiceModel(operation);
        if (model != null) {
            this.property = model.getChild(propertyName);
            // Matching relies on both sides sharing a name, as the add operation arranges.
            this.operationServiceProperty = modelOperation.getChild(propertyName);
            if (this.property != null) {
                this.oldIndex = model.getProperties().indexOf(property);
                this.oldIndexOperation = modelOperation.getProperties().indexOf(operationServiceProperty);
                // Indices are recorded before removal so undo can restore the exact positions.
                return doRedo(monitor, info, service);
            }
        }
        return Status.CANCEL_STATUS;
    }

    @Override
    protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info, Object service) {
        GloopModelObservable model = getModel(service);
        GloopModelObservable modelOperation = getOperationServiceModel(operation);
        // Undo only reinserts when execute found and recorded the property.
        if (this.oldIndex >= 0 && model != null) {
            model.getProperties().add(this.oldIndex, property);
            this.property.setParent((GloopObjectObservable<?>) model);
            if (this.oldIndexOperation >= 0) {
                modelOperation.getProperties().add(this.oldIndexOperation, operationServiceProperty);
                this.operationServiceProperty.setParent((GloopObjectObservable<?>) modelOperation);
            }
            return Status.OK_STATUS;
        }
        return Status.CANCEL_STATUS;
    }

    @Override
    protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info, Object service) {
        GloopModelObservable model = getModel(service);
        GloopModelObservable modelOperation = getOperationServiceModel(operation);
        if (model != null) {
            // The operation side is removed first; it is a separate list, so its removal does not
            // shift the service model's indices.
            if (this.oldIndexOperation >= 0) {
                GloopObjectObservable<?> propertyOperation = (GloopObjectObservable<?>) modelOperation.getProperties().remove(this.oldIndexOperation);
                propertyOperation.setParent(null);
            }
            GloopObjectObservable<?> property = (GloopObjectObservable<?>) model.getProperties().remove(this.oldIndex);
            property.setParent(null);
        }
        return Status.OK_STATUS;
    }

    /**
     * Returns the input model when inputProperty is set, otherwise the output model, and null for
     * any other kind of service.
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
     * Applies the same input/output choice to the REST operation's own models.
     */
    private GloopModelObservable getOperationServiceModel(OperationObservable operation) {
        GloopModelObservable model = operation.getOutputModel();
        if (inputProperty) {
            model = operation.getInputModel();
        }
        return model;
    }
}
