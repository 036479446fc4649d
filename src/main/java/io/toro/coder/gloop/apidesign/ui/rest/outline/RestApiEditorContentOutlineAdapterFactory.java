/*
 * Gives a RestApiEditor's operation outline when the workbench asks for an IContentOutlinePage,
 * and null for any other adapter type or object.
 */
package io.toro.coder.gloop.apidesign.ui.rest.outline;

import io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class RestApiEditorContentOutlineAdapterFactory implements IAdapterFactory {

    /**
     * IContentOutlinePage is the only adapter type this factory offers.
     */
    private static final Class<?>[] ADAPTER_LIST = new Class[] { IContentOutlinePage.class };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adapterType == IContentOutlinePage.class && adaptableObject instanceof RestApiEditor) {
            return adapterType.cast(((RestApiEditor) adaptableObject).getOperationOutline());
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return ADAPTER_LIST;
    }

}
