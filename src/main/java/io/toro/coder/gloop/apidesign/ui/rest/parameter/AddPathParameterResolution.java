/*
 * Quick fix that adds a missing path parameter of one name to each operation under a flagged path.
 * It creates, names and resolves a new PATH parameter for each operation that lacks it. All
 * additions are gathered into one batch and run through the undo manager, so a single undo removes
 * every parameter added.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.ui.Images;
import io.toro.gloop.api.rest.OperationParameter;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Objects;

import org.eclipse.core.resources.IMarker;

public class AddPathParameterResolution extends RestApiProblemResolution {

    /**
     * Name of the parameter to add; it is also shown in the label and the description.
     */
    private String name;

    public AddPathParameterResolution(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return new StringBuilder("Add the '").append(name)
            .append("' path parameter to every operation under this path")
            .toString();
    }

    @Override
    public String getLabel() {
        return new StringBuilder("Add '").append(name)
            .append("' Path Parameter")
            .toString();
    }

    @Override
    protected String getImageName() {
        return Images.ADD;
    }

    @Override
    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker, UndoManager undoManager,
        GloopResolver gloopResolver) {

        // Nothing happens unless the problem's property is a path, since the fix works on all of
        // that path's operations.
        if (property instanceof PathObservable) {
            PathObservable path = (PathObservable) property;
            BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("Add Path Parameters");

            for (OperationObservable operation : path.getOperationList()
                .getList()) {
                // Operations that already have a parameter with this name, whatever its type, are
                // skipped; for example, if GET already has 'id' and POST does not, only POST gets
                // one.
                if (operation.getParameters()
                    .stream()
                    .noneMatch(parameter -> Objects.equals(parameter.getName(), name))) {
                    OperationParameterObservable param = RestApiObservableFactory.makeOperationParameter(operation,
                        new OperationParameter());
                    param.setName(name);
                    param.setType(OperationParameterType.PATH);
                    // Resolved against its own operation before being queued, so each new
                    // parameter is set up for the operation that will hold it.
                    RestApiObservableFactory.resolveParameter(param, operation);

                    builder.addOperation(RestApiOperationFactory.createAddOperationParameter(param,
                        operation.getParameterList()));
                }
            }

            // Runs the whole batch as one undoable step.
            undoManager.execute(builder.build());
        }
    }
}
