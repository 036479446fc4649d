/*
 * Undoable rename of one property in a Gloop service's input or output model, mirrored into the
 * matching model of a REST operation. Execution normalises the requested name and makes it unique
 * once, then performs the rename through doRedo. Undo and redo move the property between the old
 * name and the stored new name in both models. The inputProperty flag picks the input or output
 * model on both sides, and the superclass receives the operation's type and location along with
 * the service modifier.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.beans.Introspector;
import java.util.Objects;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RenamePropertyServiceOperation extends ModifyServiceOperation {

    private String oldName;
    /**
     * Replaced in doExecute by the normalised, unique name, so undo and redo look the property up
     * by that final name and not by the text first requested.
     */
    private String newName;
    private boolean inputProperty;
    private OperationObservable operation;

    public RenamePropertyServiceOperation(String oldName, String newName, boolean inputProperty, OperationObservable operation, ServiceModifier serviceModifier) {
        super("Rename Property", operation.getOperationType(), operation.getOperationLocation(), serviceModifier);
        this.oldName = oldName;
        this.newName = newName;
        this.inputProperty = inputProperty;
        this.operation = operation;
    }//of RenamePropertyServiceOperation(...)

    @Override
    protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info, Object service) {

        GloopModelObservable model = getModel(service);
        if (model != null) {
            // The equality check runs on the raw text before normalisation, so renaming 'name' to
            // 'Name' still goes ahead.
            if (Objects.equals(oldName, newName)) {
                return Status.CANCEL_STATUS;
            }
            // Lowercases the first character unless the first two are both capitals, then drops
            // spaces: 'Customer Id' becomes 'customerId', while 'URL Path' becomes 'URLPath'.
            newName = Introspector.decapitalize(newName).replaceAll(" ", "");
            // Made unique against the chosen model so the new name does not collide with a
            // sibling; how a clash is resolved is left to GloopUtil.
            newName = GloopUtil.generateUniqueName(model, newName);

            // Reusing doRedo makes first execution and redo perform the same steps.
            return doRedo(monitor, info, service);
        }

        return Status.CANCEL_STATUS;
    }//of doExecute(...)

    @Override
    protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info, Object service) {

        GloopModelObservable model = getModel(service);
        GloopModelObservable modelOperation = getOperationServiceModel(this.operation);
        if (model != null) {

            // Undo finds the property under the new name; if it is no longer there, the operation
            // cancels and leaves both models alone.
            GloopObjectObservable<?> property = model.getChild(newName);
            if (property != null) {
                property.setName(oldName);

                // The operation-side child is optional: if it is missing it is skipped, and the
                // status depends only on the service model.
                GloopObjectObservable<?> propertyOperation = modelOperation.getChild(newName);
                if (propertyOperation != null) {
                    propertyOperation.setName(oldName);
                }

                return Status.OK_STATUS;
            }
        }
        return Status.CANCEL_STATUS;

    }// of doUndo(...)

    @Override
    protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info, Object service) {
        GloopModelObservable model = getModel(service);
        GloopModelObservable modelOperation = getOperationServiceModel(this.operation);
        if (model != null) {

            GloopObjectObservable<?> property = model.getChild(oldName);
            if (property != null) {
                property.setName(newName);

                GloopObjectObservable<?> propertyOperation = modelOperation.getChild(oldName);
                if (propertyOperation != null) {
                    propertyOperation.setName(newName);
                }
                return Status.OK_STATUS;
            }
        }
        return Status.CANCEL_STATUS;

    }// of doRedo(...)

    /**
     * Returns null for any object that is not a Gloop service, which makes execute, undo and redo
     * all return cancel.
     */
    private GloopModelObservable getModel(Object service) {

        if (service instanceof AbstractGloopServiceObservable) {
            GloopModelObservable model = ((AbstractGloopServiceObservable<?>) service).getOutputModel();
            if (inputProperty) {
                model = ((AbstractGloopServiceObservable<?>) service).getInputModel();
            }
            return model;
        }

        return null;
    }//of getModel(...)
    
    /**
     * Makes the same input or output choice as getModel, but on the operation captured at
     * construction rather than on the service passed in.
     */
    private GloopModelObservable getOperationServiceModel(OperationObservable operation) {
        GloopModelObservable model = operation.getOutputModel();
        if (inputProperty) {
            model = operation.getInputModel();
        }
        return model;
    }//of getOperationServiceModel(...)

}
