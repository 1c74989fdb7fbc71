package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Label provider for the Last Accessed column of the Connection Manager tree.
 *
 * <p>Shows the connection's last-accessed text.  Group nodes always
 * display an empty string.
 */
class ConnectionLastAccessedLabelProvider extends ColumnLabelProvider {

    private final ConnectionTree owner;

    ConnectionLastAccessedLabelProvider(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object _o) {
        // null also fails instanceof, so it yields "" as well.
        if ((_o instanceof AbstractConnectionNode) == false) {
            return "";
        }

        AbstractConnectionNode node = (AbstractConnectionNode) _o;

        // Display text only; the LAST_ACCESSED sort compares getLastConnected instead.
        return node.isGroup() ? "" : node.getLastConnectedAgo();
    }

    @Override
    public Color getForeground(Object _o) {
        return owner.adjustForeground(_o, super.getForeground(_o));
    }
}
