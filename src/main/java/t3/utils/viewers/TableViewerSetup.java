package t3.utils.viewers;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.table.ColumnComparator;

/**
 * Sorts a table viewer by the column whose header is clicked; a second click on the same column reverses the order.
 */
public class TableViewerSetup {

    private final TableViewer viewer;
    private final ColumnComparator comparator;

    public TableViewerSetup(TableViewer viewer, ColumnComparator comparator) {
        this.viewer = viewer;
        this.comparator = comparator;
        Table table = viewer.getTable();
        TableColumn[] columns = table.getColumns();
        for (int i = 0; i < columns.length; i++) {
            final int index = i;
            columns[i].addListener(SWT.Selection, e -> sortBy(index));
        }
    }

    private void sortBy(int index) {
        if (!comparator.isSortable(index)) {
            return;
        }
        Table table = viewer.getTable();
        TableColumn column = table.getColumn(index);
        int direction = table.getSortColumn() == column && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
        table.setSortColumn(column);
        table.setSortDirection(direction);
        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer v, Object first, Object second) {
                int result = comparator.compare(index, first, second);
                return direction == SWT.UP ? result : -result;
            }
        });
    }
}
