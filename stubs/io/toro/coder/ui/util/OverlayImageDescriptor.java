// Small working replacement of the maker's UI library: a base image with corner overlays.
package io.toro.coder.ui.util;

import java.util.Objects;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/** Equal when base and overlays are equal, so CoderUIPlugin caches one image per combination. */
public final class OverlayImageDescriptor extends CompositeImageDescriptor {
    private final Image base;
    private final ImageDescriptor topRight;
    private final ImageDescriptor bottomRight;

    private OverlayImageDescriptor(Builder builder) {
        base = builder.base;
        topRight = builder.topRight;
        bottomRight = builder.bottomRight;
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        drawImage(createCachedImageDataProvider(base), 0, 0);
        if (topRight != null) {
            CachedImageDataProvider overlay = createCachedImageDataProvider(topRight);
            drawImage(overlay, width - overlay.getWidth(), 0);
        }
        if (bottomRight != null) {
            CachedImageDataProvider overlay = createCachedImageDataProvider(bottomRight);
            drawImage(overlay, width - overlay.getWidth(), height - overlay.getHeight());
        }
    }

    @Override
    protected Point getSize() {
        return new Point(base.getBounds().width, base.getBounds().height);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OverlayImageDescriptor other && base.equals(other.base)
            && Objects.equals(topRight, other.topRight) && Objects.equals(bottomRight, other.bottomRight);
    }

    @Override
    public int hashCode() {
        return Objects.hash(base, topRight, bottomRight);
    }

    public static class Builder {
        private final Image base;
        private ImageDescriptor topRight;
        private ImageDescriptor bottomRight;

        public Builder(Image base) {
            this.base = Objects.requireNonNull(base, "null base image");
        }

        public Builder topRight(ImageDescriptor overlay) {
            topRight = overlay;
            return this;
        }

        public Builder bottomRight(ImageDescriptor overlay) {
            bottomRight = overlay;
            return this;
        }

        public OverlayImageDescriptor build() {
            return new OverlayImageDescriptor(this);
        }
    }
}
