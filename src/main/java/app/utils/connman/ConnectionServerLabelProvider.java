package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Label provider for the Server column of the Connection Manager tree.
 *
 * <p>Displays the server label for connection rows; group rows show an
 * empty value.
 */
class ConnectionServerLabelProvider extends ColumnLabelProvider {

    private final ConnectionTree owner;

    ConnectionServerLabelProvider(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object _o) {
        if (_o == null || (_o instanceof AbstractConnectionNode) == false) {
            return "";
        }
        AbstractConnectionNode node = (AbstractConnectionNode) _o;
        // The same value, with groups as "", is what ConnectionComparator sorts by for SERVER.
        return node.isGroup() ? "" : node.formatLabel(false);
    }

    @Override
    public Color getForeground(Object _o) {
        // Colour adjusted through the tree's colour provider.
        return owner.adjustForeground(_o, super.getForeground(_o));
    }
}
