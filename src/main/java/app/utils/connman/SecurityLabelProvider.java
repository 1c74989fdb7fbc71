/*
 * Fills the Security column. Text is each node's type label. Nodes with credentials get the
 * user-auth icon, and other nodes get the default image. Elements that are not nodes get empty
 * text and the default image.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

class SecurityLabelProvider extends ColumnLabelProvider {
    final ConnectionTreeView view;

    SecurityLabelProvider(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public Image getImage(Object element) {
        if (!(element instanceof AbstractConnectionNode)) {
            return super.getImage(element);
        }
        // A node without credentials falls through to the default image, so it shows no icon.
        if (((AbstractConnectionNode) element).hasCredentials()) {
            return IconLoader.get(IconName.UserAuth);
        }
        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof AbstractConnectionNode)) {
            return "";
        }

        return ((AbstractConnectionNode) element).getTypeLabel();
    }
}
