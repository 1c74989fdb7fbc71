package app.utils.connman;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

import t3.common.lic.License;

/**
 * Abstract definition of restrictions that can be set and used to restrict functionality in the client.
 */
public abstract class ConnectionRestrictions {

	/**
	 * Guarded by synchronizing on the set itself. Because it is a set, a listener registered twice
	 * is notified once.
	 */
	private Set listeners = new HashSet();

	/**
	 * Return how strong the restriction on the connections is.
	 */
	public abstract int getRestrictionLevel();

	/**
	 * Return whether the connections are read-only.
	 */
	public abstract boolean isReadOnly();

	/**
	 * Return whether connections can be added to, removed from, and edited.
	 */
	public abstract boolean isEditable();

	/**
	 * Set the read-only flag.
	 */
	public abstract void setReadOnly(boolean readOnly);

	/**
	 * Return whether the given connection is restricted; groups never are.
	 * @return true if restricted, false otherwise.
	 */
	public boolean isAllowed(ConnectionSettings connection) {
		return !((AbstractConnectionNode) connection).isGroup() && isNodeRestricted((AbstractConnectionNode) connection);
	}

	/**
	 * Return a rank for the given connection.
	 */
	public int getRank(ConnectionSettings connection) {
		return getNodePriority((AbstractConnectionNode) connection);
	}

	/**
	 * Return whether the given connection (not a group) is restricted.
	 */
	public abstract boolean isNodeRestricted(AbstractConnectionNode node);

	/**
	 * Return a rank for the given node.
	 */
	public abstract int getNodePriority(AbstractConnectionNode node);

	/**
	 * Return whether the given node is restricted, as {@link #isAllowed(ConnectionSettings)}.
	 */
	public boolean isRestricted(AbstractConnectionNode node) {
		return isAllowed(node);
	}

	/**
	 * Return whether only a limited number of connections may be used.
	 */
	public boolean hasConnectionLimit() {
		return false;
	}

	/**
	 * Return how many connections may be used, when {@link #hasConnectionLimit()}.
	 */
	public int getConnectionLimit() {
		return 0;
	}

	/**
	 * Return the position of the given connection among the connections counted by the limit, -1 if not counted.
	 */
	public int indexOf(AbstractConnectionNode node) {
		return -1;
	}

	/**
	 * Return true if connections matching this restriction are hidden.
	 */
	public abstract boolean isHidden();

	/**
	 * Return true if connections matching this restriction are locked.
	 */
	public abstract boolean isLocked();

	/**
	 * Update the restrictions from the given license.
	 */
	public abstract void applyLicense(License newLicense);

	/**
	 * Remove connections which are not valid from the given list.
	 */
	public abstract void filterConnections(List connectionList);

	/**
	 * Does nothing by default. A subclass can override it to configure itself with the given
	 * shell.
	 */
	public void configure(Shell shell) {
	}

	public void addRestrictionsListener(RestrictionsListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public void removeRestrictionsListener(RestrictionsListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	protected void notifyRestrictionsChanged() {
		Set listenersCopy;
		synchronized (this.listeners) {
			// Listeners are called on a copy taken under the lock, in no set order. No lock is
			// held during the callbacks, so a listener can add or remove listeners while being
			// notified.
			listenersCopy = new HashSet(this.listeners);
		}
		for (final Iterator i = listenersCopy.iterator(); i.hasNext();) {
			final RestrictionsListener l = (RestrictionsListener) i.next();

			l.restrictionsChanged(this);
		}
	}
}
