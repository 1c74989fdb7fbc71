/*
 * Draws the icon column. Each node gets a solid swatch in its stored color at the icon loader's
 * size, plus an overlay when the view's overlay provider returns a key for it. The text is always
 * empty, and elements that are not nodes get the default image.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageUtils;
import t3.utils.gui.icons.IconLoader;

class ConnectionIconLabelProvider extends ColumnLabelProvider {
    final ConnectionTreeView view;

    ConnectionIconLabelProvider(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof AbstractConnectionNode) {
            Image icon = ImageUtils.createColorImage(((AbstractConnectionNode) element).getColorStore().getColor(), IconLoader.SIZE, IconLoader.SIZE);
            String overlayKey = null;
            // The provider is read on every call, so a new one set on the view shows on the next
            // refresh. A null provider or a null key gives the plain swatch.
            if (view.overlayProvider != null) {
                overlayKey = view.overlayProvider.overlayKey(element);
            }
            if (overlayKey != null) {
                return ImageUtils.withOverlay(icon, overlayKey);
            } else {
                return icon;
            }
        } else {
            return super.getImage(element);
        }
    }

    @Override
    public String getText(Object element) {
        return "";
    }
}
