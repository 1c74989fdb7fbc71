package t3.utils.ui.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.pmw.tinylog.Logger;

import app.utils.connman.AbstractConnectionNode;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionWindowHandle;
import app.utils.connman.DefaultConnectionManager;
import app.utils.connman.ServerConnection;
import t3.dataman.gui.AppSession;
import t3.utils.Stateful;
import t3.utils.connman.version.ServerVersion;
import t3.utils.state.PersistentState;

/**
 * The content of a main-window tab that works on an open MongoDB connection; its state keeps which
 * connection that is, so a restored tab can open it again.
 */
public abstract class ConnectionTabContent extends Composite implements Stateful {

    private static final String CONNECTION_ID = "connectionId";
    private static final String CONNECTION_URI = "connectionUri";
    private static final String CONNECTION_NAME = "connectionName";

    private ServerConnection connection;

    /** The state the tab was restored from, null for a new tab. */
    private PersistentState restoredState;

    protected ConnectionTabContent(Composite parent, int style, ServerConnection connection) {
        super(parent, style);
        this.connection = connection;
    }

    public ServerConnection getConnection() {
        return connection;
    }

    /**
     * True when there is a connection and its server is of the version or newer.
     */
    public boolean checkServerVersion(ServerVersion version) {
        return connection != null && connection.isAtLeast(version);
    }

    /**
     * Runs the task later on the UI thread, unless the tab is gone by then.
     */
    public void schedule(Runnable task) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                task.run();
            }
        });
    }

    /**
     * Tells the listeners of the tab (SWT.Modify) that what it would save has changed.
     */
    public void fireStateChanged() {
        if (!isDisposed()) {
            notifyListeners(SWT.Modify, new Event());
        }
    }

    /**
     * Keeps which connection the tab works on (its id, name and URI without password).
     */
    public void saveConnectionState(PersistentState state) {
        if (connection == null || connection.getConnection() == null) {
            if (restoredState != null) { // not reconnected: the connection it was restored with is kept
                for (String key : new String[] {CONNECTION_ID, CONNECTION_NAME, CONNECTION_URI}) {
                    state.put(key, restoredState.get(key));
                }
            }
            return;
        }
        Connection node = connection.getConnection();
        if (node.getId() != null) {
            state.put(CONNECTION_ID, node.getId().toString());
        }
        state.put(CONNECTION_NAME, node.getName());
        state.put(CONNECTION_URI, node.toUri(false));
    }

    /**
     * Opens the saved connection again (the one the navigator has open, else a new client over the
     * saved URI, then shown in the navigator) and hands it to the callback on the UI thread; nothing
     * happens when none was saved or it cannot be opened.
     */
    public void restoreConnection(PersistentState state, Consumer<ServerConnection> onConnected) {
        restoredState = state;
        Object id = state.get(CONNECTION_ID);
        Object uri = state.get(CONNECTION_URI);
        ServerConnection open = findOpen(id);
        if (open != null) {
            this.connection = open;
            schedule(() -> onConnected.accept(open));
            return;
        }
        if (!(uri instanceof String)) {
            return;
        }
        // The stored connection keeps the password, which the saved URI leaves out.
        AbstractConnectionNode stored = id instanceof String
                ? DefaultConnectionManager.getInstance().findConnection(UUID.fromString((String) id)) : null;
        Thread worker = new Thread(() -> {
            try {
                Connection node = stored instanceof Connection ? (Connection) stored : Connection.fromUri((String) uri);
                if (node != stored) {
                    if (id != null) {
                        node.setId(UUID.fromString((String) id));
                    }
                    node.setName((String) state.get(CONNECTION_NAME));
                }
                ServerConnection reopened = ServerConnection.open(node);
                schedule(() -> {
                    // Another restored tab may have opened the same connection meanwhile.
                    ServerConnection shared = findOpen(id);
                    if (shared != null) {
                        reopened.close();
                        this.connection = shared;
                        onConnected.accept(shared);
                        return;
                    }
                    this.connection = reopened;
                    if (AppSession.get() != null) {
                        AppSession.get().getNavigator().addConnection(reopened);
                    }
                    onConnected.accept(reopened);
                });
            } catch (Exception ex) {
                Logger.warn("Connection of a restored tab could not be opened: " + ex);
            }
        }, "Restore connection");
        worker.setDaemon(true);
        worker.start();
    }

    private static ServerConnection findOpen(Object id) {
        if (id == null || AppSession.get() == null) {
            return null;
        }
        for (ConnectionWindowHandle handle : AppSession.get().getNavigator().getConnections()) {
            if (handle instanceof ServerConnection && !handle.isClosed()
                    && id.equals(String.valueOf(((ServerConnection) handle).getConnection().getId()))) {
                return (ServerConnection) handle;
            }
        }
        return null;
    }

    /**
     * The colour of the tab; none by default.
     */
    public Color getColor() {
        return null;
    }

    @Override
    public boolean isStateful() {
        return !isDisposed();
    }

    @Override
    public abstract PersistentState getState();
}
