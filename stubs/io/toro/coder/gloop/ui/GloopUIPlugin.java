// Small working replacement of the maker's library: the gloop UI plug-in (meant as this bundle's
// Bundle-Activator, which keeps its dialog settings) and the images of gloop object types.
package io.toro.coder.gloop.ui;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.gloop.object.property.GloopModel;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class GloopUIPlugin extends AbstractUIPlugin {

    private static GloopUIPlugin instance;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        instance = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        instance = null;
        super.stop(context);
    }

    /** The started plug-in, or null when the bundle was not activated through it. */
    public static AbstractUIPlugin getInstance() {
        return instance;
    }

    /** The icon of a gloop object class: GloopString gives the key "gloop_string", models the model icon. */
    public static Image getObjectTypeImage(Class<?> typeClass) {
        if (typeClass == null) {
            return null;
        }
        if (GloopModel.class.isAssignableFrom(typeClass)) {
            return CoderUIPlugin.getImage(Images.MODEL_TYPE);
        }
        return CoderUIPlugin.getImage("gloop_" + StringUtils.removeStart(typeClass.getSimpleName(), "Gloop").toLowerCase());
    }
}
