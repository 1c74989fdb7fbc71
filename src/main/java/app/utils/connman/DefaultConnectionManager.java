package app.utils.connman;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;

import t3.common.lic.LicenseManager;
import t3.dataman.gui.AppSession;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.sqlnosql.connection.SqlServerConnection;
import t3.utils.connman.errors.ConnectionException;
import t3.utils.connman.store.ConnectionStore;

/**
 * The connection manager of the program: the stored connections of the data folder, shown in a
 * {@link PrimaryConnectionManager} under the restrictions of the licence (or, for a transfer, of the SQL types).
 * Connects a {@link Connection} to its MongoDB server and a {@link ConnectionConfig} through its JDBC driver.
 * URIs and export text go by scheme: jdbc by {@link ConnectionUris}, mongodb by the driver's connection string.
 */
public class DefaultConnectionManager extends ConnectionManager {
	private static DefaultConnectionManager instance;

	private final ConnectionStore store;
	private final LicenseRestrictions restrictions = new LicenseRestrictions();
	private ConnectionRestrictions view = restrictions;
	private TransferType transferType = TransferType.OTHER;
	private PrimaryConnectionManager window;

	/**
	 * @param store the stored connections
	 */
	public DefaultConnectionManager(ConnectionStore store) {
		this.store = store;
		ConnectionInfoLookups.setDefault(id -> {
			AbstractConnectionNode node = findConnection(id);
			return node instanceof Connection ? (Connection) node : null;
		});
	}

	/**
	 * @return the manager of the data folder's connections
	 */
	public static synchronized DefaultConnectionManager getInstance() {
		if (instance == null) {
			instance = new DefaultConnectionManager(new ConnectionStore());
		}
		return instance;
	}

	@Override
	public Future connect(AbstractConnectionNode connectTo, ConnectionOrigin origin, ErrorReporter reporter) {
		return submitTask((Callable) () -> open(connectTo, reporter));
	}

	/**
	 * Opens the connection, reporting to the reporter; null when it fails.
	 */
	ConnectionWindowHandle open(AbstractConnectionNode node, ErrorReporter reporter) {
		reporter.reportMessage("Connecting to " + node.getName() + " (" + node.formatLabel(false) + ")...");
		try {
			ConnectionWindowHandle handle = node instanceof ConnectionConfig
					? SqlServerConnection.open((ConnectionConfig) node)
					: ServerConnection.open((Connection) node);
			node.setLastConnected(Instant.now());
			store.setItems(store.getItems());
			reporter.complete();
			return handle;
		} catch (ConnectionException e) {
			reporter.report(e.getMessage(), true, e, true);
			return null;
		}
	}

	@Override
	public void onWindowClosed(ConnectionWindowHandle handle) {
		try {
			handle.close();
		} catch (Exception e) {
			Logger.warn("Closing " + handle + " failed: " + e.getMessage());
		}
	}

	@Override
	public ListenableFuture openConnection(UUID id, Shell s) {
		return (ListenableFuture) connect(findConnection(id), ConnectionOrigin.CONNECT, new ProgressDialog(s));
	}

	@Override
	Pair parseUrl(String url) throws ConnectionException {
		Pair parsed = parseUri(url);
		AbstractConnectionNode node = (AbstractConnectionNode) parsed.getKey();
		if (node.getName().isEmpty()) {
			node.setName(node.formatLabel(false));
		}
		return parsed;
	}

	private static Pair parseUri(String url) throws ConnectionException {
		String text = url.trim();
		if (text.startsWith("mongodb")) {
			return new Pair(Connection.fromUri(withPasswordField(QueryUtils.stripParams(text))), groupPath(text));
		}
		Pair parsed = text.startsWith("jdbc:") ? ConnectionUris.parseConnectionUri(text) : null;
		if (parsed == null) {
			throw new ConnectionException("Not a mongodb:// or jdbc: connection URI");
		}
		return parsed;
	}

	/**
	 * The group names that a MongoDB URI carries in its query, as a jdbc URI of {@link ConnectionUris} does.
	 */
	private static List<String> groupPath(String uri) {
		String param = QueryUtils.getFirstParam(QueryUtils.parseParams(uri), ConnectionUris.GROUP_KEY);
		List<String> path = new ArrayList<>();
		for (String name : param.isEmpty() ? new String[0] : param.split(",")) {
			path.add(URLDecoder.decode(name, StandardCharsets.UTF_8));
		}
		return path;
	}

	/**
	 * A user given without a password (as exported without passwords) gets an empty one, which the driver's
	 * connection string reads.
	 */
	private static String withPasswordField(String uri) {
		int start = uri.indexOf("://") + 3;
		int at = uri.indexOf('@', start);
		int slash = uri.indexOf('/', start);
		boolean userOnly = at > 0 && (slash < 0 || at < slash) && uri.lastIndexOf(':', at) < start;
		return userOnly ? uri.substring(0, at) + ":" + uri.substring(at) : uri;
	}

	/**
	 * Reads the entries of an export text (or a plain list of URIs), separated by blank lines; a comment line
	 * before a URI names its connection. An entry that cannot be read is kept under the key null.
	 */
	@Override
	Map parseUrlParams(String url) {
		Map connections = new LinkedHashMap();
		for (String entry : url.split("\\r?\\n\\s*\\r?\\n")) {
			String name = null;
			StringBuilder uri = new StringBuilder();
			for (String line : entry.split("\\r?\\n")) {
				if (line.trim().startsWith("//")) {
					name = line.trim().substring(2).trim();
				} else {
					uri.append(line.trim());
				}
			}
			if (uri.length() == 0) {
				continue;
			}
			try {
				Pair parsed = parseUri(uri.toString());
				AbstractConnectionNode node = (AbstractConnectionNode) parsed.getKey();
				if (node.getName().isEmpty()) {
					node.setName(name != null && !name.isEmpty() ? name : node.formatLabel(false));
				}
				connections.put(node, parsed.getValue());
			} catch (ConnectionException | RuntimeException e) {
				Logger.debug(e, "Failed to parse connection URI");
				connections.put(null, new ArrayList<String>());
			}
		}
		return connections;
	}

	@Override
	String toUrl(AbstractConnectionNode c, boolean fullConnectionInfo, boolean pathToWD, boolean bareHost) {
		if (c instanceof ConnectionConfig) {
			return ConnectionUris.buildConnectionUri((ConnectionConfig) c, lookup(), fullConnectionInfo, pathToWD, bareHost);
		}
		return withGroups(((Connection) c).toUri(fullConnectionInfo), c, pathToWD);
	}

	/**
	 * Puts the names of the connection's groups first in the query of its MongoDB URI, as a jdbc URI carries them.
	 */
	private String withGroups(String uri, AbstractConnectionNode c, boolean includeGroups) {
		List<AbstractConnectionNode> path = c.resolvePath(lookup());
		if (!includeGroups || path.size() < 2) {
			return uri;
		}
		String groups = ConnectionUris.GROUP_KEY + "=" + path.subList(0, path.size() - 1).stream()
				.map(n -> URLEncoder.encode(n.getName(), StandardCharsets.UTF_8)).collect(Collectors.joining(","));
		int query = uri.indexOf('?');
		if (query >= 0) {
			return uri.substring(0, query + 1) + groups + "&" + uri.substring(query + 1);
		}
		return uri + (uri.indexOf('/', uri.indexOf("://") + 3) < 0 ? "/?" : "?") + groups;
	}

	@Override
	String toUrl(Collection c, boolean fullConnectionInfo, boolean pathToWD, boolean bareHost) {
		StringBuilder text = new StringBuilder(ConnectionUris.buildExportText(Collections.emptyList(), lookup(), false, false, false).trim());
		for (Object node : c) {
			AbstractConnectionNode connection = (AbstractConnectionNode) node;
			text.append("\n\n// ").append(connection.getName()).append('\n')
					.append(toUrl(connection, fullConnectionInfo, pathToWD, bareHost));
		}
		return text.toString();
	}

	private Function lookup() {
		return id -> findConnection((UUID) id);
	}

	@Override
	protected void prepareWindow(Shell p, TransferType tt) {
		transferType = tt;
		restrictions.applyLicense(new LicenseManager().getActiveLicense());
		view = tt == TransferType.OTHER ? restrictions : new SqlTypeValidator(tt);
		window = new PrimaryConnectionManager(p, this);
		window.setLicense(view);
		ImportService.getInstance().setManager(this);
	}

	@Override
	protected void releaseWindow() {
		window = null;
	}

	@Override
	protected AbstractConnectionManager getWindow() {
		return window;
	}

	@Override
	protected ConnectionRestrictions getView() {
		return view;
	}

	@Override
	public ConnectionStore getStore() {
		return store;
	}

	/**
	 * A transfer lists the SQL connections and the groups only.
	 */
	@Override
	protected List filterList(List original) {
		if (transferType == TransferType.OTHER) {
			return original;
		}
		List list = new ArrayList();
		for (Object node : original) {
			if (node instanceof ConnectionConfig || ((AbstractConnectionNode) node).isGroup()) {
				list.add(node);
			}
		}
		return list;
	}

	/**
	 * Opens the editor for a new connection and adds it to the group.
	 *
	 * @return the new connection, null when the editor was cancelled
	 */
	@Override
	AbstractConnectionNode addNewConnection(UUID id) {
		ConnectionEditorDialog editor = new ConnectionEditorDialog(getWindow().getShell(), this, null);
		if (editor.open() != Window.OK) {
			return null;
		}
		AbstractConnectionNode node = editor.getResult();
		node.setParentId(id);
		insertConnection(node, -1);
		return node;
	}

	/**
	 * Opens the editor on a stored connection and stores what it gives.
	 */
	void editConnection(AbstractConnectionNode node) {
		ConnectionEditorDialog editor = new ConnectionEditorDialog(getWindow().getShell(), this, node);
		if (editor.open() == Window.OK) {
			AbstractConnectionNode edited = editor.getResult();
			edited.setColorStoreId(node.peekColorStoreId());
			edited.setLastConnected(node.getLastConnected());
			reparent(edited, node.getId(), node.getParentId());
		}
	}

	@Override
	protected AbstractConnectionNode createConnection() {
		return new Connection();
	}

	@Override
	boolean isConnected(UUID id) {
		AppSession session = AppSession.current();
		return session != null && session.getNavigator().findConnection(id) != null;
	}

	/**
	 * Clones the connection: a copy named "Copy of ..." with its own colour entry, placed after it.
	 */
	@Override
	void cloneConnection(UUID id) {
		List items = store.getItems();
		for (int i = 0; i < items.size(); i++) {
			AbstractConnectionNode node = (AbstractConnectionNode) items.get(i);
			if (id.equals(node.getId())) {
				AbstractConnectionNode copy = node instanceof ConnectionConfig ? new ConnectionConfig() : new Connection();
				copy.copyFrom(node, false);
				copy.setParentId(node.getParentId());
				copy.setName("Copy of " + node.getName());
				copy.setColorStoreId(UUID.randomUUID());
				copy.setLastConnected(null);
				if (node.getColorStore().getColor() != null) {
					copy.getColorStore().setColor(node.getColorStore().getColor());
					copy.getColorStore().apply();
				}
				insertConnection(copy, i + 1);
				return;
			}
		}
	}
}
