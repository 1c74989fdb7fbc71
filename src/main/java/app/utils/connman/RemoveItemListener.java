package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Used to remove an item from the list of connections
 */
class RemoveItemListener extends SelectionAdapter {
	final ExportConnectionsDialog dialog;

	/**
	 * Constructor
	 *
	 * @param dialog dialog that the listener should be operating on
	 */
	@SuppressWarnings("checkstyle:MissingJavadocMethod")
	RemoveItemListener(ExportConnectionsDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Triggers the dialog to remove the selected connection from the list
	 * @param event the event that caused this to be called
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		// The menu and the remove action share one path, including the empty-selection check.
		dialog.removeSelected();
	}

}
