/*
 * Reports a failed connection attempt on the UI thread: first an error box naming the connection,
 * then a refresh callback to the task's listener.
 */
package app.utils.connman;

import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.connman.errors.ConnectionException;

class ConnectErrorNotifier implements Runnable {
	final ConnectionException error;
	final ConnectTask task;

	ConnectErrorNotifier(ConnectTask task, ConnectionException error) {
		this.task = task;
		this.error = error;
	}

	@Override
	public void run() {
		MessageBoxes.showError(this.task.shell, "Connection Error", "Failed to connect to " + this.task.connectionInfo, this.error);

		// The listener still gets a result: a new handle wrapping the same connection info, in
		// place of a refreshed one.
		this.task.listener.connectionRefreshed(this.task.connection, new ConnectionHandle(this.task.connectionInfo));
	}
}
