/*
 * Captures the manager's tree selection at construction time. It records whether exactly one item
 * or any item is selected, and whether some or all selected items hold group nodes. The fields are
 * final, so a new instance is needed after the selection changes.
 */
package app.utils.connman;

import java.util.Arrays;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.ArrayChecks;

class TreeSelectionState {
    final boolean singleSelected;
    final boolean anySelected;
    final boolean hasGroupSelected;
    final boolean allGroupsSelected;
    final AbstractConnectionManager owner;

    TreeSelectionState(AbstractConnectionManager owner, boolean enabled) {
        this.owner = owner;
        final Tree tree = owner.treePanel.getTree();
        // enabled gates only these two flags. The group flags are computed whether or not it is
        // set.
        singleSelected = enabled && tree.getSelectionCount() == 1;
        anySelected = enabled && tree.getSelectionCount() >= 1;

        boolean groupSelected = false;
        boolean allGroups = false;
        final TreeItem[] selection = tree.getSelection();
        if (!ArrayChecks.isEmpty(selection)) {
            long selectedGroups =
                Arrays.stream(selection).map(Widget::getData).filter(AbstractConnectionNode.class::isInstance).
                    map(AbstractConnectionNode.class::cast).
                    filter(AbstractConnectionNode::isGroup).
                    count();

            groupSelected = selectedGroups > 0;
            // Example: three selected items, two of them groups, gives true for some groups and
            // false for all groups. Items whose data is not a node count as non-groups.
            allGroups = selectedGroups == selection.length;
        }
        hasGroupSelected = groupSelected;
        allGroupsSelected = allGroups;
    }
}
