/*
 * On each tree selection event, tells the owner through updateToolbar whether at least one item is
 * selected. A count of zero passes false.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

class TreeSelectionTracker extends SelectionAdapter {
    final AbstractConnectionManager owner;
    final Tree tree;

    TreeSelectionTracker(AbstractConnectionManager owner, Tree tree) {
        this.owner = owner;
        this.tree = tree;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateToolbar(tree.getSelectionCount() > 0);
    }
}
