package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Handles a click on a column header: delegates sort field selection to
 * the {@link ConnectionComparator} and refreshes the tree so the new
 * ordering is immediately visible.
 */
class SortColumnListener extends SelectionAdapter {

    private final ConnectionTree owner;

    final SortField sortField;
    final TreeColumn column;

    SortColumnListener(ConnectionTree owner, SortField sortField, TreeColumn column) {
        this.owner = owner;
        this.sortField = sortField;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // sortBy runs first so the header shows the toggled or reset direction; every click also
        // writes the sort to preferences.
        owner.sorter.sortBy(sortField);
        owner.tree.setSortColumn(column);
        owner.tree.setSortDirection(owner.sorter.getSortDirection());
        owner.treeViewer.refresh();
        owner.saveSortPreferences();
    }
}
