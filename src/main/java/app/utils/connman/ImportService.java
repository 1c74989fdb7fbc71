package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import t3.utils.connman.errors.ConnectionException;

/**
 * Adds connections found outside the manager (a connection string on the clipboard) to the manager whose window is
 * open, and checks that a stored connection still answers.
 */
public final class ImportService {
	private static final ImportService INSTANCE = new ImportService();

	private ConnectionManager manager;

	private ImportService() {
	}

	public static ImportService getInstance() {
		return INSTANCE;
	}

	/**
	 * The manager that imports go to.
	 */
	void setManager(ConnectionManager manager) {
		this.manager = manager;
	}

	/**
	 * Adds the connection under its group path, making the groups that do not exist yet, and selects it.
	 */
	public void importConnection(Connection connection, List<String> groupPath) {
		List items = manager.getConnections();
		List added = new ArrayList();
		UUID parent = null;
		for (String name : groupPath == null ? new ArrayList<String>() : groupPath) {
			AbstractConnectionNode group = null;
			for (Object node : items) {
				AbstractConnectionNode n = (AbstractConnectionNode) node;
				if (n.isGroup() && Objects.equals(parent, n.getParentId()) && name.equals(n.getName())) {
					group = n;
				}
			}
			if (group == null) {
				group = manager.createConnection();
				group.setGroup(true);
				group.setName(name);
				group.setParentId(parent);
				added.add(group);
				items.add(group);
			}
			parent = group.getId();
		}
		connection.setParentId(parent);
		added.add(connection);
		manager.insertConnections(-1, added);
	}

	/**
	 * Opens the connection once to check that its server answers.
	 *
	 * @throws ConnectionException when it does not
	 */
	public ConnectionHandle refreshConnection(Connection connection) throws ConnectionException {
		ServerConnection.open(connection).close();
		return new ConnectionHandle(connection);
	}
}
