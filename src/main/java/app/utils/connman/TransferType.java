package app.utils.connman;

/**
 * Kinds of connection transfer that a connection manager window can be opened for
 */
public enum TransferType {
	/**
	 * Migration of connections to SQL
	 */
	MIGRATION_TO_SQL,
	/**
	 * Migration of connections from SQL
	 */
	MIGRATION_FROM_SQL,
	/**
	 * Import of SQL connections
	 */
	SQL_IMPORT,
	/**
	 * Export of SQL connections
	 */
	SQL_EXPORT,
	/**
	 * Non-specific transfer operation not described by any of the known types
	 */
	OTHER;
	
	@Override
	public String toString() {
		// Text used in messages. OTHER and the default branch both read "This feature".
		switch (this) {
		case MIGRATION_TO_SQL:
			return "Migration to SQL";
		case MIGRATION_FROM_SQL:
			return "Migration from SQL";
		case SQL_IMPORT:
			return "SQL Import";
		case SQL_EXPORT:
			return "SQL Export";
		case OTHER:
			return "This feature";
		default:
			return "This feature";		
		}
	}
}
