/*
 * Pastes REST API elements copied inside the workbench (through LocalSelectionTransfer) into the
 * API shown by a RestOperationViewer. performPaste first picks a paste target: the viewer's first
 * selected element, or the whole REST API if that element is not an API property. It then clones
 * each copied property and passes the clone to a helper for its kind, which queues an add
 * operation on one shared BatchOperation builder. The batch runs through the viewer's undo manager
 * as a single step, and the last pasted property is then selected and revealed. Field and plain
 * properties are pasted as text through ApiTextPasteAdapter.performPasteText, so both adapters
 * apply the same text rules.
 */
package io.toro.coder.gloop.apidesign.ui.rest.clipboard;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.ui.dnd.PasteAdapter;
import io.toro.gloop.exception.GloopException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.statushandlers.StatusManager;

public class ApiPropertyPasteAdapter implements PasteAdapter {
    /**
     * Supplies the tree selection, the REST API model, the Gloop resolver used when cloning, and
     * the undo manager that runs the batch.
     */
    private RestOperationViewer operationViewer;

    public ApiPropertyPasteAdapter(RestOperationViewer operationViewer) {
        this.operationViewer = operationViewer;
    }

    @Override
    public boolean performPaste(Object data) {
        IStructuredSelection targetSelection = operationViewer.getTreeViewer().getStructuredSelection();
        // This is the fallback target when nothing is selected or the first selected element is
        // not an API property.
        ApiPropertyObservable<?> target = operationViewer.getRestApi();
        // Each loop pass overwrites this, so only the property from the last copied item is
        // selected after the batch runs.
        ApiPropertyObservable<?> property = null;
        if (targetSelection.getFirstElement() instanceof ApiPropertyObservable<?>){
            target = (ApiPropertyObservable<?>) targetSelection.getFirstElement();
        }
        if (data instanceof IStructuredSelection) {
            IStructuredSelection dataSelection = (IStructuredSelection) data;
            // Elements that are not API properties are dropped without notice. If none remain, an
            // empty batch still runs and true is returned.
            List<ApiPropertyObservable<?>> apiProperties = Arrays.stream(dataSelection.toArray())
                    .filter(ApiPropertyObservable.class::isInstance)
                    .<ApiPropertyObservable<?>>map(ApiPropertyObservable.class::cast)
                    .collect(Collectors.toList());
            BatchOperation.BatchOperationBuilder operationBuilder = new BatchOperation.BatchOperationBuilder("Paste Api Property");
            // A branch that finds no suitable target returns false at once. The batch queued so
            // far is then never built or executed, so nothing from this paste is applied.
            for (ApiPropertyObservable<?> apiProperty : apiProperties) {
                if (apiProperty instanceof PathObservable) {
                    // Copied paths always go into the REST API's own path list, whatever element
                    // is selected.
                    ApiPropertyObservable<?> path = RestApiObservableFactory.clone(apiProperty, operationViewer.getGloopResolver());
                    performPastePath((PathObservable) path, operationViewer.getRestApi().getPathsObservable(), operationBuilder);
                    property = path;
                }
                else if (apiProperty instanceof OperationObservable) {
                    // Adapts the selected target to a path. A null result means the selection
                    // offers no path to hold the operation, and the whole paste is abandoned.
                    PathObservable path = Adapters.adapt(new StructuredSelection(target), PathObservable.class);
                    if(path == null) {
                        return false;
                    }
                    // The clone is made through the factory with the viewer's resolver. It is
                    // pointed at the target path before its add operation is queued.
                    OperationObservable operation = (OperationObservable) RestApiObservableFactory.clone(apiProperty, operationViewer.getGloopResolver());
                    operation.setPathObservable(path);
                    performPasteOperation(path, operation, operationBuilder);
                    property = operation;
                }
                else if (apiProperty instanceof OperationParameterObservable) {
                    OperationObservable operation = Adapters.adapt(new StructuredSelection(target), OperationObservable.class);
                    if(operation == null) {
                        return false;
                    }
                    OperationParameterObservable operationParmater = (OperationParameterObservable)
                            RestApiObservableFactory.clone(apiProperty, operationViewer.getGloopResolver());
                    operationParmater.setOperation(operation);
                    performPasteOperationParameter(operation, operationParmater, operationBuilder);
                    property = operationParmater;
                }
                else if (apiProperty instanceof OperationResponseObservable) {
                    OperationObservable operation = Adapters.adapt(new StructuredSelection(target), OperationObservable.class);
                    if(operation == null) {
                        return false;
                    }
                    // Unlike the other kinds, the response is copied with its own clone() method
                    // rather than through the factory and resolver.
                    OperationResponseObservable operationResponse = ((OperationResponseObservable) apiProperty).clone();
                    operationResponse.setOperation(operation);
                    performPasteOperationResponse(operation, operationResponse, operationBuilder);
                    property = operationResponse;
                }
                else if (apiProperty instanceof ApiFieldPropertyObservable) {
                    // The copied field's value is used as a String and applied to the current
                    // target by the shared text rules. Those rules return null for field targets,
                    // so such a pass leaves property null.
                    Object value = ((ApiFieldPropertyObservable)apiProperty).getValue();
                    property = ApiTextPasteAdapter.performPasteText(target, (String) value, operationBuilder, operationViewer.getGloopResolver());
                }
                else if (apiProperty.getClass() == ApiPropertyObservable.class) {
                    Object value = apiProperty.getModel();
                    if(value == null) {
                        return false;
                    }
                    property = ApiTextPasteAdapter.performPasteText(target, (String) value, operationBuilder, operationViewer.getGloopResolver());
                }
            }
            // All queued additions run as one undoable step named "Paste Api Property".
            operationViewer.getUndoManager().execute(operationBuilder.build());
            // Null when the last pass queued nothing selectable; in that case the viewer's
            // selection is left as it was.
            if(property != null) {
                operationViewer.getTreeViewer().setSelection(new StructuredSelection(property));
                operationViewer.getTreeViewer().reveal(property);
            }
            return true;
        }
        return false;
    }

    @Override
    public Set<Transfer> getTransferTypes() {
        // Only in-process selections are accepted, so data arrives as the selection object set by
        // the copying viewer rather than as serialized content.
        return Collections.singleton(LocalSelectionTransfer.getTransfer());
    }

    /**
     * Prepares a cloned path and then queues its addition to the given list. The services of its
     * cloned operations are resolved again first, and it gets a fresh key path.
     */
    private void performPastePath(PathObservable clonedPath, List<PathObservable> paths, BatchOperation.BatchOperationBuilder operationBuilder) {
        // Re-resolve the services of the cloned operations before adding the path
        Iterator iterator = clonedPath.getOperationsObservable().iterator();
        while (iterator.hasNext()) {
            OperationObservable operation = (OperationObservable) iterator.next();
            try {
                // Each operation's service is looked up from its own location and type. A failure
                // is shown and logged, and the loop continues, leaving that operation's service as
                // the clone had it.
                operation.setService(RestApiObservableFactory.resolveService(operationViewer.getGloopResolver(), operation.getOperationLocation(), operation.getOperationType()));
            } catch (GloopException e) {
                StatusManager.getManager().handle(ExceptionUtil.createMultiStatus(String.format("Failed to resolve service with location '%s' and type '%s'.", operation.getOperationLocation(), operation.getOperationType()), e), StatusManager.SHOW | StatusManager.LOG);
            }
        }
        // The new key path comes from GloopUtil.generateUniqueStringName, fed with the clone's key
        // path and the key paths of every path already in the list.
        String newKeyPath = GloopUtil.generateUniqueStringName(paths.stream().map(PathObservable::getKeyPath).collect(Collectors.toList()), clonedPath.getKeyPath());
        // The key path is written with events suppressed, before the clone is placed in any list
        // by the queued add operation.
        clonedPath.withoutEvents(() -> {
            clonedPath.setPropertyValue("keyPath", newKeyPath);
        });
        operationBuilder.addOperation(RestApiOperationFactory.createAddPath(clonedPath, paths));
    }

    private void performPasteOperation(PathObservable target, OperationObservable clonedOperation, BatchOperation.BatchOperationBuilder operationBuilder) {
        // Only the clone's method and operation value are passed on, along with the target path's
        // operation list. The add operation builds the entry from these rather than inserting the
        // clone itself.
        operationBuilder.addOperation(RestApiOperationFactory.createAddOperation(clonedOperation.getMethod(), clonedOperation.getOperation(), null, target.getOperationList()));
    }

    private void performPasteOperationParameter(OperationObservable target, OperationParameterObservable clonedOperationParameter, BatchOperation.BatchOperationBuilder operationBuilder) {
        // The parent is set to the target's parameter list before resolving, so resolution sees
        // the parameter in its new place.
        clonedOperationParameter.setParent((ApiPropertyObservable<?>) target.getParameterList());
        RestApiObservableFactory.resolveParameter(clonedOperationParameter, target);
        operationBuilder.addOperation(RestApiOperationFactory.createAddOperationParameter(clonedOperationParameter, target.getParameterList()));
    }

    private void performPasteOperationResponse(OperationObservable target, OperationResponseObservable cloneOperationResponse, BatchOperation.BatchOperationBuilder operationBuilder) {
        // The same order as for parameters: attach to the target's response list first, then
        // resolve the body against the target operation, then queue the add.
        cloneOperationResponse.setParent((ApiPropertyObservable<?>) target.getResponseList());
        RestApiObservableFactory.resolveResponseBody(cloneOperationResponse, target);
        operationBuilder.addOperation(RestApiOperationFactory.createAddOperationResponse(cloneOperationResponse, target.getResponseList()));
    }
}
