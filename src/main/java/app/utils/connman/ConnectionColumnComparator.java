/*
 * Orders connection rows for a column-indexed table sorter, and checks the sortable flag of its
 * ConnectionTreeView owner each time it is asked. Column 1 compares names, column 2 the server
 * label and column 3 the type label. The Object overload casts both rows to AbstractConnectionNode
 * and delegates to the typed compare.
 */
package app.utils.connman;

import t3.utils.table.ColumnComparator;

class ConnectionColumnComparator implements ColumnComparator {

    private final ConnectionTreeView owner;

    ConnectionColumnComparator(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public boolean isSortable(int columnIndex) {
        // Sorting is offered only while sortable is set, and only for columns 1 to 3.
        return owner.sortable && columnIndex >= 1 && columnIndex <= 3;
    }

    /**
     * Any other column index yields 0, so the pair is treated as equal.
     */
    public int compare(int _columnIndex, AbstractConnectionNode _lhs, AbstractConnectionNode _rhs) {
        switch (_columnIndex) {
            case 1:
                return _lhs.getName().compareTo(_rhs.getName());

            case 2:
                return _lhs.formatLabel(false).compareTo(_rhs.formatLabel(false));

            case 3:
                return _lhs.getTypeLabel().compareTo(_rhs.getTypeLabel());

        }
        return 0;
    }

    @Override
    public int compare(int _columnIndex, Object _lhs, Object _rhs) {
        return compare(_columnIndex, (AbstractConnectionNode) _lhs, (AbstractConnectionNode) _rhs);
    }
}
