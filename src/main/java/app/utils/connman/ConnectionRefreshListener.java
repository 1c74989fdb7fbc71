package app.utils.connman;

/**
 * Told when a connection has been refreshed, with the handle before and after.
 */
public interface ConnectionRefreshListener {
	void connectionRefreshed(ConnectionHandle original, ConnectionHandle refreshed);
}
