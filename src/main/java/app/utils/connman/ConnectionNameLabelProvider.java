package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageUtils;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * Label provider for the Name column of the Connection Manager tree.
 *
 * <p>Supplies both text and an image for each row.  The image is built
 * from the node's colour, or from a default group/item icon when no colour
 * is set (see {@link ImageUtils#createColorIcon(Color, int, int, String)}).
 * An icon from the {@link OverlayIconProvider} is overlaid when present,
 * followed by a group or server decoration.
 */
class ConnectionNameLabelProvider extends ColumnLabelProvider {

    private final ConnectionTree owner;

    ConnectionNameLabelProvider(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object _o) {
        if (_o instanceof AbstractConnectionNode) {
            Image image;
            String iconName;

            Color fontImageAwtColor = ((AbstractConnectionNode) _o).getColorStore().getColor();

            // With no colour the default icon is chosen by node kind; with a colour no icon name
            // is passed.
            if (fontImageAwtColor == null) {
                iconName = ((AbstractConnectionNode) _o).isGroup() ? "connection_group" : "connection_item";
            } else {
                iconName = null;
            }

            image = ImageUtils.createColorIcon(fontImageAwtColor, 20, 16, iconName);

            // Overlay an extra icon if the overlay provider gives one.
            String overlayIconName = null;
            // A missing provider or a null label means no overlay.
            if (owner.overlayProvider != null) {
                overlayIconName = owner.overlayProvider.getOverlayIconName(_o);
            }

            if (overlayIconName != null) {
                image = ImageUtils.overlay(image, overlayIconName);
            }

            // Applied last, so every node ends with a group or server decoration over any overlay.
            if (((AbstractConnectionNode) _o).isGroup()) {
                image = ImageUtils.decorate(image, IconLoader.getOverlay(IconName.ConnectionManagerTreeGroup));
            } else {
                image = ImageUtils.decorate(image, IconLoader.getOverlay(IconName.ConnectionManagerTreeServer));
            }

            return image;
        }
        // Rows that are not nodes use the default image.
        return super.getImage(_o);
    }

    @Override
    public String getText(Object _o) {
        if (_o == null || (_o instanceof AbstractConnectionNode) == false) {
            return "";
        }
        return ((AbstractConnectionNode) _o).getName();
    }

    @Override
    public Color getForeground(Object _o) {
        // Foreground passes through the tree's colour provider, as in every column.
        return owner.adjustForeground(_o, super.getForeground(_o));
    }
}
