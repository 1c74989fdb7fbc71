/*
 * Reports a refresh to the listener without contacting anything. The result is a fresh handle
 * built from the given connection info, paired with the existing handle.
 */
package app.utils.connman;

class RefreshWithNewConnectionTask implements Runnable {
	
	final ConnectionRefreshListener listener;
	final ConnectionHandle connection;
	final Connection connectionInfo;

	final ImportService owner;

	RefreshWithNewConnectionTask(ImportService owner, ConnectionRefreshListener listener, ConnectionHandle connection, Connection connectionInfo) {
		this.owner = owner;
		this.listener = listener;
		this.connection = connection;
		this.connectionInfo = connectionInfo;
	}
	
	@Override
	public void run() {
		listener.connectionRefreshed(connection, new ConnectionHandle(connectionInfo));
	}
}
