// Small working replacement of the maker's library: labels of gloop objects (name and type, the type's
// icon with array and unresolved-reference overlays).
package io.toro.coder.gloop.ui.modelviewer;

import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.MockGloopObject;
import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.util.OverlayImageDescriptor;
import io.toro.gloop.object.property.GloopModel;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class GloopObjectLabelProvider extends LabelProvider implements IStyledLabelProvider, ILabelDecorator {

    private boolean decorateUnresolvedReference = true;

    /** Whether a reference model whose model is not loaded gets the error overlay (default true). */
    public void setDecorateUnresolvedReference(boolean decorateUnresolvedReference) {
        this.decorateUnresolvedReference = decorateUnresolvedReference;
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof GloopObjectObservable && !(element instanceof MockGloopObject)) {
            return GloopUIPlugin.getObjectTypeImage(((GloopObjectObservable<?>) element).getTypeClass());
        }
        return null;
    }

    @Override
    public String getText(Object element) {
        return element instanceof GloopObjectObservable ? ((GloopObjectObservable<?>) element).getName() : super.getText(element);
    }

    /** "name : Type", the type in the decorations colour; sentinels show their name only. */
    @Override
    public StyledString getStyledText(Object element) {
        StyledString text = new StyledString(getText(element));
        if (element instanceof GloopObjectObservable && !(element instanceof MockGloopObject)) {
            GloopObjectObservable<?> object = (GloopObjectObservable<?>) element;
            GloopModel model = object.getGloopObject() instanceof GloopModel ? (GloopModel) object.getGloopObject() : null;
            String type = model != null && model.isReference() ? model.getReference() + (object.isArray() ? "[]" : "") : object.getAlias();
            text.append(" : " + type, StyledString.DECORATIONS_STYLER);
        }
        return text;
    }

    @Override
    public Image decorateImage(Image image, Object element) {
        if (image == null || !(element instanceof GloopObjectObservable) || element instanceof MockGloopObject) {
            return image;
        }
        GloopObjectObservable<?> object = (GloopObjectObservable<?>) element;
        boolean unresolved = decorateUnresolvedReference && object.getGloopObject() instanceof GloopModel
                && ((GloopModel) object.getGloopObject()).isReference()
                && !((GloopModel) object.getGloopObject()).isReferenceModelLoaded();
        if (!object.isArray() && !unresolved) {
            return image;
        }
        return CoderUIPlugin.getImage(new OverlayImageDescriptor.Builder(image)
                .topRight(unresolved ? CoderUIPlugin.getImageDescriptor(Images.ERROR_OVERLAY) : null)
                .bottomRight(object.isArray() ? CoderUIPlugin.getImageDescriptor(Images.ARRAY_OVERLAY) : null)
                .build());
    }

    @Override
    public String decorateText(String text, Object element) {
        return text;
    }
}
