/*
 * Pastes plain clipboard text (TextTransfer) into the selected element of a RestOperationViewer.
 * performPaste picks the target the same way as the property adapter: the first selected API
 * property, or else the whole REST API. It then delegates to the static performPasteText, which
 * ApiPropertyPasteAdapter also calls for copied field and plain properties. performPasteText
 * queues at most one operation on the caller's batch builder and returns the property to select,
 * or null. The caller then executes the batch and updates the selection.
 */
package io.toro.coder.gloop.apidesign.ui.rest.clipboard;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.core.operation.SetPropertyOperation;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.ui.dnd.PasteAdapter;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.statushandlers.StatusManager;

public class ApiTextPasteAdapter implements PasteAdapter {
    /**
     * Supplies the tree selection, the REST API fallback target, the resolver and the undo
     * manager.
     */
    private RestOperationViewer operationViewer;

    public ApiTextPasteAdapter(RestOperationViewer operationViewer) {
        this.operationViewer = operationViewer;
    }

    @Override
    public boolean performPaste(Object data) {
        IStructuredSelection targetSelection = operationViewer.getTreeViewer().getStructuredSelection();
        ApiPropertyObservable<?> target = operationViewer.getRestApi();
        if (targetSelection.getFirstElement() instanceof ApiPropertyObservable<?>){
            target = (ApiPropertyObservable<?>) targetSelection.getFirstElement();
        }
        // Non-string data queues and executes nothing, yet true is still returned below.
        if (data instanceof String) {
            String value = (String) data;
            BatchOperation.BatchOperationBuilder operationBuilder = new BatchOperation.BatchOperationBuilder("Paste Text");
            ApiPropertyObservable<?> property = performPasteText(target, value, operationBuilder, operationViewer.getGloopResolver());

            // The batch runs even when performPasteText queued nothing for this target.
            operationViewer.getUndoManager().execute(operationBuilder.build());
            if(property != null) {
                operationViewer.getTreeViewer().setSelection(new StructuredSelection(property));
                operationViewer.getTreeViewer().reveal(property);
            }
        }
        return true;
    }

    @Override
    public Set<Transfer> getTransferTypes() {
        return Collections.singleton(TextTransfer.getInstance());
    }


    /**
     * The outcome depends on the target's kind. Tag, consume and produce lists each get a new
     * string entry, and that entry is returned. A field gets its value replaced and null is
     * returned. An operation service is resolved from the text and returned. Any other target gets
     * nothing queued and null.
     */
    public static ApiPropertyObservable<?> performPasteText(ApiPropertyObservable<?> target, String value, BatchOperation.BatchOperationBuilder operationBuilder, GloopResolver gloopResolver) {
        if (target instanceof OperationTagListObservable) {
            OperationTagListObservable tagList = (OperationTagListObservable) target;
            // Collects the model strings of the existing tags. The new tag's name is generated
            // from these strings and the pasted text.
            String uniqueTag = GloopUtil.generateUniqueStringName((List<String>) tagList.getCollection().stream()
                    .map(ApiPropertyObservable::getModel).collect(Collectors.toList()), value);
            // Here the model is built against the tag list cast to ApiPropertyObservable. The
            // consume and produce branches below pass target directly.
            ApiPropertyObservable<String> tag = RestApiObservableFactory.makeModel((ApiPropertyObservable<?>) tagList, uniqueTag);
            operationBuilder.addOperation(RestApiOperationFactory.createAddOperationTag(tag, tagList));
            return tag;
        } else if (target instanceof OperationConsumeListObservable) {
            OperationConsumeListObservable consumeList = (OperationConsumeListObservable) target;
            String uniqueConsume = GloopUtil.generateUniqueStringName((List<String>) consumeList.getCollection().stream()
                    .map(ApiPropertyObservable::getModel).collect(Collectors.toList()), value);
            ApiPropertyObservable<String> consume = RestApiObservableFactory.makeModel(target, uniqueConsume);
            operationBuilder.addOperation(RestApiOperationFactory.createAddConsume(consume, consumeList));
            return consume;
        } else if (target instanceof OperationProduceListObservable) {
            OperationProduceListObservable produceList = (OperationProduceListObservable) target;
            String uniqueProduce = GloopUtil.generateUniqueStringName((List<String>) produceList.getCollection().stream()
                    .map(ApiPropertyObservable::getModel).collect(Collectors.toList()), value);
            ApiPropertyObservable<String> produce = RestApiObservableFactory.makeModel(target, uniqueProduce);
            operationBuilder.addOperation(RestApiOperationFactory.createAddProduce(produce, produceList));
            return produce;
        } else if (target instanceof ApiFieldPropertyObservable) {
            // The pasted text replaces the field's "value" property. No element is returned, so
            // the caller leaves the selection unchanged.
            operationBuilder.addOperation(new SetPropertyOperation((PropertyObservable) target, "value", (Object) value));
        } else if (target instanceof OperationServiceObservable) {
            OperationServiceObservable operationService = (OperationServiceObservable) target;
            try {
                // The text is treated as a service location of type "gloop".
                GloopServiceMetadata serviceMetadata = RestApiObservableFactory.resolveService(gloopResolver, value, "gloop");
                // If no metadata is found, nothing is queued and null tells the caller not to
                // change the selection.
                if(serviceMetadata == null){
                    return null;
                }
                operationBuilder.addOperation(RestApiOperationFactory.createSetService(serviceMetadata, operationService));
                return (ApiPropertyObservable<?>) operationService;
            } catch (GloopException e) {
                // The failure is shown and logged. Control then falls through to the final return
                // null, with nothing queued.
                StatusManager.getManager().handle(ExceptionUtil.createMultiStatus(String.format("Failed to create a service with location '%s' and type '%s'", value, "gloop"), e), StatusManager.SHOW | StatusManager.LOG);
            }
        }
        // Reached by field targets, failed service lookups and any target kind not listed above.
        return null;
    }
}
