package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.common.lic.License;

/**
 * The restrictions of the licence the program runs under. Without a valid licence only the first three
 * connections (in stored order) may be used: the others are restricted, and the actions that would add
 * connections are gated. With a valid licence nothing is restricted.
 */
public class LicenseRestrictions extends ConnectionRestrictions {
	public static final int CONNECTION_LIMIT = 3;

	private boolean restricted = true;
	private boolean readOnly;
	private final List<UUID> order = new ArrayList<>();

	@Override
	public void applyLicense(License newLicense) {
		restricted = newLicense == null || !newLicense.getStatus().isValid();
		notifyRestrictionsChanged();
	}

	@Override
	public int getRestrictionLevel() {
		return restricted ? CONNECTION_LIMIT : 0;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public boolean isEditable() {
		return !readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public boolean isHidden() {
		return restricted;
	}

	@Override
	public boolean isLocked() {
		return restricted;
	}

	/**
	 * Keeps the order of the connections, which decides the ones within the limit; removes none.
	 */
	@Override
	public synchronized void filterConnections(List connectionList) {
		order.clear();
		for (Object node : connectionList) {
			if (!((AbstractConnectionNode) node).isGroup()) {
				order.add(((AbstractConnectionNode) node).getId());
			}
		}
	}

	@Override
	public boolean hasConnectionLimit() {
		return restricted;
	}

	@Override
	public int getConnectionLimit() {
		return CONNECTION_LIMIT;
	}

	@Override
	public synchronized int indexOf(AbstractConnectionNode node) {
		return order.indexOf(node.getId());
	}

	@Override
	public boolean isNodeRestricted(AbstractConnectionNode node) {
		return restricted && indexOf(node) >= CONNECTION_LIMIT;
	}

	@Override
	public int getNodePriority(AbstractConnectionNode node) {
		int index = indexOf(node);
		return index < 0 ? Integer.MAX_VALUE : index;
	}

	/**
	 * @return how many connections the list holds, groups not counted
	 */
	public synchronized int getConnectionCount() {
		return order.size();
	}
}
