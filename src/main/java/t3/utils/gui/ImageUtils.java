package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.icons.IconLoader;

/**
 * Makes small images: colour swatches, named icons and icons with an overlay. Label providers call
 * these on every paint, so each image is made once, cached by what it shows, and disposed with the
 * display.
 */
public final class ImageUtils {

    private static final Map<Object, Image> CACHE = new HashMap<>();
    private static final Map<ImageDescriptor, Object> OVERLAY_KEYS = new HashMap<>();

    private ImageUtils() {
    }

    /**
     * @return a swatch of the colour filling the size with a one-pixel darker edge; blank when
     *         the colour is null
     */
    public static Image createColorImage(Color color, int width, int height) {
        return cached(key("swatch", color == null ? null : color.getRGB(), width, height), display ->
                new Image(display, color == null ? IconLoader.blank(width, height) : swatch(display, color, width, height)));
    }

    /**
     * @return a swatch of the colour, or the named icon when the colour is null
     */
    public static Image createColorIcon(Color color, int width, int height, String iconName) {
        if (color != null) {
            return createColorImage(color, width, height);
        }
        return cached(key("icon", iconName, width, height), display -> new Image(display, IconLoader.blank(width, height)));
    }

    /**
     * @return the image with the named overlay icon drawn over its bottom right corner
     */
    public static Image withOverlay(Image image, String overlayName) {
        return cached(key("overlay", image, overlayName), display -> new DecorationOverlayIcon(image,
                namedOverlay(overlayName), IDecoration.BOTTOM_RIGHT).createImage(display));
    }

    /** @return the image with the named overlay, as {@link #withOverlay(Image, String)} */
    public static Image overlay(Image image, String overlayName) {
        return withOverlay(image, overlayName);
    }

    /**
     * @return the image with the overlay drawn over its bottom right corner
     */
    public static Image decorate(Image image, ImageDescriptor overlay) {
        Object overlayKey;
        synchronized (ImageUtils.class) {
            overlayKey = OVERLAY_KEYS.computeIfAbsent(overlay, o -> new Object());
        }
        return cached(key("decorate", image, overlayKey), display -> new DecorationOverlayIcon(image,
                overlay, IDecoration.BOTTOM_RIGHT).createImage(display));
    }

    private static ImageDescriptor namedOverlay(String name) {
        // no overlay art ships with the program: each named overlay is a blank placeholder
        return ImageDescriptor.createFromImageDataProvider(
                zoom -> zoom == 100 ? IconLoader.blank(IconLoader.OVERLAY_SIZE, IconLoader.OVERLAY_SIZE) : null);
    }

    private static ImageData swatch(Display display, Color color, int width, int height) {
        Image image = new Image(display, width, height);
        GC gc = new GC(image);
        try {
            gc.setBackground(color);
            gc.fillRectangle(0, 0, width, height);
            gc.setForeground(new Color(Math.max(0, color.getRed() - 64), Math.max(0, color.getGreen() - 64),
                    Math.max(0, color.getBlue() - 64)));
            gc.drawRectangle(0, 0, width - 1, height - 1);
        } finally {
            gc.dispose();
        }
        ImageData data = image.getImageData();
        image.dispose();
        return data;
    }

    private static Object key(Object... parts) {
        return java.util.Arrays.asList(parts);
    }

    private interface Maker {
        Image make(Display display);
    }

    private static synchronized Image cached(Object key, Maker maker) {
        Image image = CACHE.get(key);
        if (image == null || image.isDisposed()) {
            Display display = Display.getDefault();
            if (CACHE.isEmpty()) {
                display.disposeExec(ImageUtils::disposeAll);
            }
            image = maker.make(display);
            CACHE.put(key, image);
        }
        return image;
    }

    private static synchronized void disposeAll() {
        CACHE.values().forEach(Image::dispose);
        CACHE.clear();
        OVERLAY_KEYS.clear();
    }
}
