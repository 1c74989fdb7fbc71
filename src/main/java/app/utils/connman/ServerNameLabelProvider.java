/*
 * Fills the Name column with each node's name. Elements that are not nodes get empty text.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

class ServerNameLabelProvider extends ColumnLabelProvider {
    final ConnectionTreeView view;

    ServerNameLabelProvider(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public Image getImage(Object element) {
        // The server icon is returned for every element, including those that are not nodes, even
        // though their text is empty.
        return IconLoader.get(IconName.Server);
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof AbstractConnectionNode)) {
            return "";
        }

        return ((AbstractConnectionNode) element).getName();
    }
}
