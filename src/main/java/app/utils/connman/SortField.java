package app.utils.connman;

/**
 * Identifies which Connection Manager tree column is currently used
 * for sorting.  Each constant corresponds to one of the five possible
 * sort columns exposed by `ConnectionTree`.
 */
enum SortField {
    /**
     * Names are stored in preferences and read back with valueOf, so renaming a constant drops
     * saved choices.
     */
    NAME,
    SERVER,
    SECURITY,
    LAST_ACCESSED,
    QUICK_CONNECT_SHORTCUT;
}
