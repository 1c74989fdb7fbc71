/*
 * Filter text for ConnectionTree whose traverse handling clears an active filter, refreshes the
 * tree, cancels the traversal and returns focus to the tree. With no active filter the event is
 * left alone.
 */
package app.utils.connman;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.FilterText;

class FilterTextField extends FilterText {

    private final ConnectionTree owner;

    FilterTextField(ConnectionTree owner, Composite parent, String text, int style) {
        super(parent, text, style);
        this.owner = owner;
    }

    @Override
    public void handleTraverse(TraverseEvent e) {
        if (getFilter().isPresent()) {
            clearFilter();
            owner.refreshTree();
            e.doit = false;
            owner.tree.setFocus();
        }
    }
}
