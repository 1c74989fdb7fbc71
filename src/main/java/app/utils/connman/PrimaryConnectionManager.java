package app.utils.connman;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.utils.prefs.PreferenceStore;

/**
 * The Connection Manager dialog of the main window, on the {@link DefaultConnectionManager}'s connections. The
 * actions that the licence gates are available while fewer connections than the limit exist; node actions on
 * restricted connections are not.
 */
public class PrimaryConnectionManager extends AbstractConnectionManager {
	static final String STATE_KEY = "connectionManager";

	private final DefaultConnectionManager manager;

	public PrimaryConnectionManager(Shell shell, DefaultConnectionManager manager) {
		super(shell);
		this.manager = manager;
		setTitle("Connection Manager");
	}

	@Override
	protected String getStateKey() {
		return STATE_KEY;
	}

	@Override
	protected ConnectionManager getManager() {
		return manager;
	}

	@Override
	protected boolean isFeatureAvailable(String featureId) {
		switch (featureId) {
			case "new-connection":
			case "clone-connection":
			case "import-connections":
				return !license.hasConnectionLimit() || countConnections() < license.getConnectionLimit();
			default:
				return false;
		}
	}

	private int countConnections() {
		int count = 0;
		for (Object node : connections) {
			count += ((AbstractConnectionNode) node).isGroup() ? 0 : 1;
		}
		return count;
	}

	/**
	 * A connection opens the editor first; the rest (renaming a group, refreshing an open connection) is the base's.
	 */
	@Override
	protected void editConnection() {
		AbstractConnectionNode item = getSelectedConnection();
		if (item != null && !item.isGroup() && !isConnectionActionBlocked("edit-connection", item)) {
			manager.editConnection(item);
		}
		super.editConnection();
	}

	@Override
	protected void storeColumnWidths(Map columnSettings, PreferenceStore preferences) {
		preferences.setColumnWidths(STATE_KEY, columnSettings);
	}

	@Override
	protected Map loadColumnWidths(PreferenceStore preferences) {
		return preferences.getColumnWidths(STATE_KEY);
	}
}
