package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Label provider for the optional Shortcut column of the Connection
 * Manager tree.
 *
 * <p>This column is only added when the tree is built with the shortcut
 * column enabled.  It is blank for group nodes.
 */
class ConnectionShortcutLabelProvider extends ColumnLabelProvider {

    private final ConnectionTree owner;

    ConnectionShortcutLabelProvider(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object _o) {
        // null also fails instanceof, so it yields "" as well.
        if ((_o instanceof AbstractConnectionNode) == false) {
            return "";
        }

        AbstractConnectionNode node = (AbstractConnectionNode) _o;

        // getKind is also the QUICK_CONNECT_SHORTCUT sort key, with groups as "".
        return node.isGroup() ? "" : node.getKind();
    }

    @Override
    public Color getForeground(Object _o) {
        return owner.adjustForeground(_o, super.getForeground(_o));
    }
}
