/*
 * Builds the text for a path column from its ConnectionTreeView owner. A stored group path is
 * preferred, with the node's own path lookup as the fallback.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Text for a path column read from a ConnectionTreeView owner.
 */
class ConnectionPathLabelProvider extends ColumnLabelProvider {

    private final ConnectionTreeView owner;

    ConnectionPathLabelProvider(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object _o) {
        if ((_o instanceof AbstractConnectionNode) == false) {
            return "";
        }
        if (owner.groupPaths != null && owner.groupPaths.containsKey(_o)) {
            // The stored path is copied before the name is appended, so the owner's collection
            // stays unchanged. Example: Prod, EU plus node db1 gives "Prod / EU / db1".
            List<String> list = new ArrayList<>((Collection<String>) owner.groupPaths.get(_o));
            list.add(((AbstractConnectionNode) _o).getName());
            return String.join(" / ", list);
        } else {
            // Without a connection lookup the path text is blank.
            return owner.connectionLookup != null ? ((AbstractConnectionNode) _o).getPathName(owner.connectionLookup) : "";
        }
    }
}
