/*
 * Gives the DB Server column each node's formatLabel(false) text, and an empty string for any
 * other element.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DbServerLabelProvider extends ColumnLabelProvider {
    final ConnectionTreeView view;

    DbServerLabelProvider(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof AbstractConnectionNode)) {
            return "";
        }
        return ((AbstractConnectionNode) element).formatLabel(false);
    }
}
