// Small working replacement of the maker's UI plug-in: resolves image keys without being activated.
// Art comes from icons/<key>.png when the bundle ships one, else from a coloured placeholder made in code.
package io.toro.coder.ui;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public final class CoderUIPlugin {
    public static final String PLUGIN_ID = "io.toro.coder.ui";

    private static final Map<String, ImageDescriptor> descriptors = new HashMap<>();
    private static final Map<Object, Image> images = new HashMap<>();
    private static Display display;
    /** Keys JFace already has art for. */
    private static final Map<String, String> JFACE_ART = Map.of(Images.ERROR, "dialogs/images/message_error.png",
        Images.ERROR_WARNING, "dialogs/images/message_warning.png", Images.INFO, "dialogs/images/message_info.png",
        Images.ERROR_OVERLAY, "fieldassist/images/error_ovr.png");

    private CoderUIPlugin() {
    }

    public static synchronized ImageDescriptor getImageDescriptor(String key) {
        return key == null ? null : descriptors.computeIfAbsent(key, CoderUIPlugin::makeDescriptor);
    }

    public static Image getImage(String key) {
        return key == null ? null : getImage(getImageDescriptor(key));
    }

    /** Images are cached per descriptor (overlay descriptors compare by content) and live as long as the display. */
    public static synchronized Image getImage(ImageDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        Display current = display();
        return images.computeIfAbsent(descriptor, d -> descriptor.createImage(current));
    }

    public static synchronized Image getDisabledImage(String key) {
        Image image = getImage(key);
        return image == null ? null
            : images.computeIfAbsent("disabled:" + key, k -> new Image(display, image, SWT.IMAGE_DISABLE));
    }

    private static Display display() {
        Display current = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        if (current != display) {
            images.clear();
            display = current;
            current.disposeExec(() -> {
                synchronized (CoderUIPlugin.class) {
                    images.values().forEach(Image::dispose);
                    images.clear();
                    display = null;
                }
            });
        }
        return current;
    }

    private static ImageDescriptor makeDescriptor(String key) {
        URL url = CoderUIPlugin.class.getResource("/icons/" + key + ".png");
        if (url != null) {
            return ImageDescriptor.createFromURL(url);
        }
        String jface = JFACE_ART.get(key);
        if (jface != null) {
            return ImageDescriptor.createFromURL(Dialog.class.getResource("/org/eclipse/jface/" + jface));
        }
        ImageData data = placeholder(key);
        return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
    }

    /** A square in a colour derived from the key: 16 px, 7 px for overlays, 64 px for "_big" art. */
    private static ImageData placeholder(String key) {
        int size = key.endsWith("_big") ? 64 : key.endsWith("_overlay") ? 7 : 16;
        int inset = size == 7 ? 0 : size / 8;
        int rgb = 0x303030 | (key.hashCode() & 0xbfbfbf);
        ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        data.alphaData = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                data.setPixel(x, y, rgb);
                boolean inside = x >= inset && y >= inset && x < size - inset && y < size - inset;
                data.alphaData[y * size + x] = (byte) (inside ? 255 : 0);
            }
        }
        return data;
    }
}
