/*
 * Content assist proposal for one media type in a REST API. Applying it adds the media type string
 * to the surrounding collection through the undo manager, or selects the existing entry when that
 * media type is already in the list.
 */
package io.toro.coder.gloop.apidesign.ui.rest.mediatype;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiCollectionPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposal;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.contentassist.ContentAssistContext;

import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class MediaTypeContentProposal extends RestApiContentProposal {

    /**
     * <p>
     * Creates a new media type content proposal.
     * </p>
     * 
     * @param label
     *            the label
     * @param image
     *            the image
     * @param priority
     *            priority of proposal
     * @param category
     *            the category
     */
    public MediaTypeContentProposal(String label, String image, int priority, String category) {
        // The label fills every text argument of the superclass, and the image name is turned into
        // an image through CoderUIPlugin.
        super(label, CoderUIPlugin.getImage(image), label, label, category, priority, label);
    }
    
    @Override
    protected ISelection apply(ContentAssistContext contentAssistContext, UndoManager undoManager, ApiPropertyObservable<?> property) {
        ApiCollectionPropertyObservable<ApiPropertyObservable<String>, OperationObservable> collection = null;
        // The target collection is the property itself or, for a single entry, its parent; a null
        // property or a parent of another kind leaves collection null and apply returns null.
        if(property instanceof ApiCollectionPropertyObservable) {
            collection = (ApiCollectionPropertyObservable<ApiPropertyObservable<String>, OperationObservable>) property;
        } else {
            if(property != null) {
                if(property.getParent() instanceof ApiCollectionPropertyObservable) {
                    collection = (ApiCollectionPropertyObservable<ApiPropertyObservable<String>, OperationObservable>) property.getParent();
                }
            }
        }
        if(collection != null) {
            // Does not allow duplicate
            Optional<ApiPropertyObservable<String>> existingMediaType = collection.getList().stream().filter(prop -> key.equals(prop.getModel())).findFirst();
            if(existingMediaType.isPresent()) {
                return new StructuredSelection(existingMediaType.get());
            }
                
            ApiPropertyObservable<String> mediaType = RestApiObservableFactory.makeModel(
                    collection,
                    key);
            // Running the change through the undo manager makes the addition one undoable Add
            // Media Type step; the returned selection points at the new entry.
            undoManager.execute(new ModifyListOperation("Add Media Type", collection.getCollection(), mediaType, true));
            return new StructuredSelection(mediaType);
        }
        return null;
    }

}
