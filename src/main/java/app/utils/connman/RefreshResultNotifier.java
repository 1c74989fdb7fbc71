/*
 * Runs on the UI thread after a successful connect, passing the task's original handle and the
 * refreshed one to its listener.
 */
package app.utils.connman;

class RefreshResultNotifier implements Runnable {
	final ConnectionHandle connection;
	final ConnectTask task;

	RefreshResultNotifier(ConnectTask task, ConnectionHandle connection) {
		this.task = task;
		this.connection = connection;
	}

	@Override
	public void run() {
		this.task.listener.connectionRefreshed(this.task.connection, this.connection);
	}
}
