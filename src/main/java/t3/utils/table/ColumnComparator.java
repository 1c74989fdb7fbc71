package t3.utils.table;

/**
 * Compares the rows of a table by one of its columns.
 */
public interface ColumnComparator {

    /**
     * @return whether clicking the column's header sorts by it
     */
    boolean isSortable(int column);

    /**
     * @return negative, zero or positive as the first row goes before, with or after the second
     */
    int compare(int column, Object first, Object second);
}
