package app.utils.connman;

/**
 * A stored MongoDB connection as handed to the refresh listeners.
 */
public class ConnectionHandle {
	private final Connection connection;

	public ConnectionHandle(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}
}
