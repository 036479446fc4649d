/*
 * Quick fix that adds a missing property to the Gloop service behind a REST operation. The
 * six-argument apply finds the operation that owns the flagged property, then dispatches on its
 * kind: a parameter, or a response body, a response header or a response code field. Each branch
 * builds or picks a Gloop object named after the flagged item. It then runs an add operation from
 * RestApiOperationFactory through the undo manager, passing the ServiceModifier along. The body
 * and parameter branches open a type picker dialog first, and nothing is added if it is cancelled.
 */
package io.toro.coder.gloop.apidesign.ui.rest.quickfix;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.ui.Images;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopResolver;

import java.util.function.Predicate;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

public class AddPropertyResolution extends RestApiProblemResolution {

    public String getDescription() {
        return "Add the property to the service";
    }

    public String getLabel() {
        return "Add property";
    }

    @Override
    protected String getImageName() {
        return Images.ADD;
    }

    /**
     * Does nothing; the fix only works through the six-argument apply below, which receives a
     * ServiceModifier.
     */
    @Override
    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker,
            UndoManager undoManager, GloopResolver gloopResolver) {
        // handled by the overload that takes a ServiceModifier
    }

    @Override
    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker,
            UndoManager undoManager, GloopResolver gloopResolver, ServiceModifier serviceModifier) {

        // When no owning operation is found, nothing is added, and an error is logged and shown to
        // the user instead.
        OperationObservable operation = RestApiUtil.getRestOperation(property);
        if (operation != null) {
            // Parameters are checked before field properties, so a parameter always takes the
            // parameter branch.
            if (property instanceof OperationParameterObservable) {
                addParameterProperty(operation, (OperationParameterObservable) property, undoManager,
                        serviceModifier);
            } else if (property instanceof ApiFieldPropertyObservable) {
                String propertyName = ((ApiFieldPropertyObservable<?>) property).getProperty();
                // A field with a null name, or a name matching no case below, is ignored.
                if(propertyName != null) {
                    switch (propertyName) {
                    case "body":
                        addResponseBodyProperty(operation, undoManager, serviceModifier,
                                (ApiFieldPropertyObservable<?>) property);
                        break;
                        case "headers":
                            addResponseHeadersProperty(operation, undoManager, gloopResolver,serviceModifier, (ApiFieldPropertyObservable<?>) property);
                            break;
                        case "responseCodeField":
                            addResponseCodeProperty(operation, undoManager, serviceModifier, (ApiFieldPropertyObservable<?>) property);
                            break;
                    default:
                        break;
                    }
                }
            }
        } else {
            StatusManager.getManager().handle(
                    new Status(IStatus.ERROR, "io.toro.coder.gloop.apidesign.ui", "Failed to find REST operation from problem"),
                    StatusManager.LOG | StatusManager.SHOW);
        }

    }

    /**
     * Adds an integer property whose name is the field's value, created under the operation's
     * output model with an empty resolver.
     */
    private void addResponseCodeProperty(OperationObservable operation, UndoManager undoManager,
            ServiceModifier serviceModifier, ApiFieldPropertyObservable<?> fieldProperty) {
        
        // The field's value must be a String, since it becomes the new property's name.
        String name = (String) fieldProperty.getValue();
        CoderGloopResolver emptyResolver = CoderGloopResolver.empty();

        GloopModelObservable outputModel = operation.getOutputModel();
        GloopInteger gloopInteger = new GloopInteger(name);
        GloopObjectObservable<?> newObject = GloopObservableFactory.make(emptyResolver, false,(GloopObjectObservable<?>) outputModel, (GloopObject)gloopInteger);
        
        undoManager.execute(RestApiOperationFactory.createAddSetResponseCodePropertyOperation(newObject, -1, operation, serviceModifier));
    }

    /**
     * Adds a model property, named after the field's value, to the response headers of the
     * response that owns the field.
     */
    private void addResponseHeadersProperty(OperationObservable operation, UndoManager undoManager,
            GloopResolver gloopResolver, ServiceModifier serviceModifier, ApiFieldPropertyObservable<?> fieldProperty) {
        
        OperationResponseObservable response = (OperationResponseObservable) fieldProperty.getParent();
        String name =(String) fieldProperty.getValue();
        GloopModel gloopModel = new GloopModel(name);
        // Unlike the response code branch, this uses the caller's resolver and gives the new
        // object no parent.
        GloopObjectObservable<?> newObject = GloopObservableFactory.make(gloopResolver, false,null, (GloopObject)gloopModel);
        undoManager.execute(RestApiOperationFactory.createAddSetResponseHeaderPropertyOperation(response, newObject,-1, serviceModifier));
        
    }

    /**
     * Lets the user pick the body type, renames the pick to the field's value, and adds it as the
     * owning response's body.
     */
    private void addResponseBodyProperty(OperationObservable operation, UndoManager undoManager,
            ServiceModifier serviceModifier, ApiFieldPropertyObservable<?> fieldProperty) {
        
        OperationResponseObservable response = (OperationResponseObservable) fieldProperty.getParent();
        String name =(String) fieldProperty.getValue();
        // Must run on the SWT UI thread, because Display.getCurrent() returns null on any other
        // thread.
        Shell activeShell = Display.getCurrent().getActiveShell();
        // Every type is accepted for a response body.
        Predicate<GloopObjectObservable<?>> filter = it -> true ;
        PropertyTypePickerDialog dialog = new PropertyTypePickerDialog(activeShell, filter);
        

        // open() blocks until the dialog closes; any result other than Window.OK adds nothing.
        int result = dialog.open();
        boolean confirmed = (result == Window.OK);

        if (confirmed) {
            GloopObjectObservable<?> selectedProperty = dialog.getSelectedProperty();
            selectedProperty.setName(name);
            undoManager.execute(RestApiOperationFactory.createAddSetResponseBodyPropertyOperation(response, dialog.getSelectedProperty(),-1,serviceModifier));
        }
        
    }

    /**
     * Lets the user pick a type that is valid for this parameter, names it after the parameter and
     * adds it to the service.
     */
    private void addParameterProperty(OperationObservable operation, OperationParameterObservable parameter,
            UndoManager undoManager, ServiceModifier serviceModifier) {
        
        Shell activeShell = Display.getCurrent().getActiveShell();
        // Only types that RestApiUtil.isValidForParameter accepts for this parameter are offered.
        Predicate<GloopObjectObservable<?>> filter = it -> RestApiUtil.isValidForParameter(it, parameter);
        PropertyTypePickerDialog dialog = new PropertyTypePickerDialog(activeShell, filter);

        int result = dialog.open();
        boolean confirmed = (result == Window.OK);

        if (confirmed) {
            GloopObjectObservable<?> selectedProperty = dialog.getSelectedProperty();
            // The picked object takes the parameter's name before it is added.
            selectedProperty.setName(parameter.getName());
            undoManager.execute(RestApiOperationFactory.createAddSetParameterPropertyOperation(dialog.getSelectedProperty(),-1,parameter,serviceModifier));
        }
    }

}
