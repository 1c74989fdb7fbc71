package t3.utils.gui.icons;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Gives the image of each {@link IconName}. The program ships no icon art, so each icon is a blank
 * (fully transparent) placeholder made in code, one image per name, kept until the display ends.
 */
public final class IconLoader {

    /** Size of an icon in pixels. */
    public static final int SIZE = 16;
    /** Size of an overlay (decoration) in pixels. */
    public static final int OVERLAY_SIZE = 8;

    private static final Map<IconName, Image> IMAGES = new EnumMap<>(IconName.class);

    private IconLoader() {
    }

    /**
     * @return the icon's image (shared; do not dispose it)
     */
    public static synchronized Image get(IconName name) {
        Image image = IMAGES.get(name);
        if (image == null || image.isDisposed()) {
            Display display = Display.getDefault();
            image = new Image(display, blank(SIZE, SIZE));
            if (IMAGES.isEmpty()) {
                display.disposeExec(IconLoader::disposeAll);
            }
            IMAGES.put(name, image);
        }
        return image;
    }

    /** @return the icon's image, as {@link #get(IconName)} */
    public static Image load(IconName name) {
        return get(name);
    }

    /** @return the icon's image, as {@link #get(IconName)} */
    public static Image getImage(IconName name) {
        return get(name);
    }

    /**
     * @return the small version of the icon, for drawing over another image
     */
    public static ImageDescriptor getOverlay(IconName name) {
        return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? blank(OVERLAY_SIZE, OVERLAY_SIZE) : null);
    }

    /**
     * @return transparent image data of the given size
     */
    public static ImageData blank(int width, int height) {
        ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        data.setAlphas(0, 0, width * height, new byte[width * height], 0);
        return data;
    }

    private static synchronized void disposeAll() {
        IMAGES.values().forEach(Image::dispose);
        IMAGES.clear();
    }
}
