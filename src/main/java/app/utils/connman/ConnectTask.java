/*
 * Refreshes a connection through the owner and hands the outcome to the UI thread with asyncExec.
 * Success queues a RefreshResultNotifier with the new handle, and failure queues a
 * ConnectErrorNotifier carrying the exception.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Shell;
import t3.utils.connman.errors.ConnectionException;

class ConnectTask implements Runnable {

	final Shell shell;
	final Connection connectionInfo;
	final ConnectionRefreshListener listener;
	final ConnectionHandle connection;

	final ImportService owner;
	
	ConnectTask(ImportService owner, Shell shell, Connection connectionInfo, ConnectionRefreshListener listener, final ConnectionHandle connection) {
		this.owner = owner;
		this.shell = shell;
		this.connectionInfo = connectionInfo;
		this.listener = listener;
		this.connection = connection;
	}
	
	@Override
	public void run() {
		// Nothing is attempted or reported once the window is gone, since both notifiers are
		// queued on its display.
		if (shell == null || shell.isDisposed()) {
			return;
		}

		ConnectionHandle refreshedConnection = null;
		try {
			refreshedConnection = owner.refreshConnection(connectionInfo);
		}
		catch (ConnectionException ce) {
			shell.getDisplay().asyncExec(new ConnectErrorNotifier(this, ce));
			
			// Returning here keeps the success notifier from also being queued after an error.
			return;
		}

		shell.getDisplay().asyncExec(new RefreshResultNotifier(this, refreshedConnection));
	}
}
