/*
 * Delivers an already computed refresh result as a Runnable, so it can be queued to another
 * thread; run passes the old handle and the new one to the listener.
 */
package app.utils.connman;

class ConnectionRefreshTask implements Runnable {

	final ConnectionRefreshListener listener;
	final ConnectionHandle connection;
	final ConnectionHandle refreshedConnection;

	final ImportService owner;
	

	ConnectionRefreshTask(ImportService owner, ConnectionRefreshListener listener, ConnectionHandle connection, ConnectionHandle refreshedConnection) {
		this.owner = owner;
		this.listener = listener;
		this.connection = connection;
		this.refreshedConnection = refreshedConnection;
	}
	
	@Override
	public void run() {
		listener.connectionRefreshed(connection, refreshedConnection);
	}
}
