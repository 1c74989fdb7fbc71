/*
 * Supplies the Security column cells. The text is the node's type label, blank for groups and for
 * non-node elements, and the image is the user-auth icon for any node with credentials. The
 * foreground goes through the owning tree, so a ColorProvider there can recolour it.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * Label provider for the Security column of the Connection Manager tree.
 *
 * <p>Displays the security label and, when the node has credentials,
 * the user-auth icon.
 */
class ConnectionSecurityLabelProvider extends ColumnLabelProvider {

    private final ConnectionTree owner;

    ConnectionSecurityLabelProvider(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object _o) {
        if (_o == null || (_o instanceof AbstractConnectionNode) == false) {
            return super.getImage(_o);
        }

        // isGroup is not checked here, so a group that reports credentials also shows the icon.
        if (((AbstractConnectionNode) _o).hasCredentials()) {
            return IconLoader.getImage(IconName.UserAuth);
        }

        return super.getImage(_o);
    }

    @Override
    public String getText(Object _o) {
        if (_o == null || (_o instanceof AbstractConnectionNode) == false) {
            return "";
        }
        AbstractConnectionNode node = (AbstractConnectionNode) _o;
        return node.isGroup() ? "" : node.getTypeLabel();
    }

    @Override
    public Color getForeground(Object _o) {
        return owner.adjustForeground(_o, super.getForeground(_o));
    }
}
