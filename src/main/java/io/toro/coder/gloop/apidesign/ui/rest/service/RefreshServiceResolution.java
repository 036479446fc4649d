/*
 * Quick fix that re-reads an operation's Gloop service and writes its current metadata back into
 * the REST API model. The marked property is mapped to its operation, the service is resolved
 * through the given resolver, and the result is applied as a single operation through the undo
 * manager. A property that leads to no operation makes the fix do nothing.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.ui.Images;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.statushandlers.StatusManager;

public class RefreshServiceResolution extends RestApiProblemResolution {

    /**
     * Returned as the fix's longer description; getLabel gives the short form.
     */
    public String getDescription() {
        return "Refresh service's input and output";
    }

    public String getLabel() {
        return "Refresh service";
    }// of getLabel()

    @Override
    protected String getImageName() {
        return Images.REFRESH;
    }// of getImageName()

    @Override
    public void apply(RestApiObservable restApi,
            ApiPropertyObservable<?> property,
            IMarker marker, UndoManager undoManager,
            GloopResolver gloopResolver) {

        // A null operation means the marked property is not tied to an operation, so apply returns
        // with no change and no error.
        OperationObservable operation = findOperation(property);
        if (operation != null) {

            try {
                // If resolution throws, the set-service step below never runs, so the model is
                // left as it was.
                GloopServiceMetadata serviceMetadata = RestApiObservableFactory.resolveService(gloopResolver, operation);
                // Running the change through the undo manager, rather than setting the service
                // node directly, puts the refresh on the undo stack with other edits.
                undoManager.execute(RestApiOperationFactory.createSetService(serviceMetadata, operation.getOperationService()));
            } catch (GloopException e) {
                // The failure is reported with the operation's location and type instead of being
                // rethrown, so apply ends normally once the status is handled.
                StatusManager.getManager().handle(ExceptionUtil.createMultiStatus(
                        String.format("Failed to refresh the service with location '%s' and type '%s'.", operation.getOperationLocation(), operation.getOperationType()), e));
            }

        }

    }// of apply(...)

    /**
     * Parameters and responses give their owning operation; an operation and its service node give
     * the operation. A field property is followed through its source. Anything else yields null.
     */
    private OperationObservable findOperation(ApiPropertyObservable<?> property) {

        if (property instanceof OperationParameterObservable) {
            return ((OperationParameterObservable) property).getOperation();
        } else if (property instanceof OperationObservable) {
            return ((OperationObservable) property);
        } else if (property instanceof OperationServiceObservable) {
            // Relies on a service node's parent being an operation; any other parent makes this
            // cast throw ClassCastException.
            return (OperationObservable) property.getParent();
        } else if (property instanceof ApiFieldPropertyObservable) {
            // Only a response source or an operation source leads to an operation; any other
            // source falls through to the null below.
            ApiPropertyObservable<?> source = ((ApiFieldPropertyObservable) property).getSource();
            if (source instanceof OperationResponseObservable) {
                return ((OperationResponseObservable) source).getOperation();
            } else if (source instanceof OperationObservable) {
                return (OperationObservable) source;
            }
        }

        return null;
    }// of findOperation(...)

}
