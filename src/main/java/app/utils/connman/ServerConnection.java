package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import t3.utils.connman.errors.ConnectionException;
import t3.utils.connman.version.ServerVersion;
import t3.utils.prefs.PreferenceStore;

/**
 * An open MongoDB connection: the driver's client for a {@link Connection}, the handle that the main
 * window keeps. Closing it closes the client.
 */
public class ServerConnection implements ConnectionWindowHandle {

	private final Connection connection;
	private final MongoClient client;
	private final ServerInfo serverInfo;
	private volatile boolean closed;

	private ServerConnection(Connection connection, MongoClient client, ServerInfo serverInfo) {
		this.connection = connection;
		this.client = client;
		this.serverInfo = serverInfo;
	}

	/**
	 * Opens a client on the connection's URI and checks that the server answers.
	 *
	 * @throws ConnectionException when the server cannot be reached or refuses the connection
	 */
	public static ServerConnection open(Connection connection) throws ConnectionException {
		MongoClient client = null;
		try {
			MongoClientSettings settings = MongoClientSettings.builder()
					.applyConnectionString(new ConnectionString(connection.toUri(true)))
					.applyToClusterSettings(b -> b.serverSelectionTimeout(10, TimeUnit.SECONDS))
					.build();
			client = MongoClients.create(settings);
			Document info = client.getDatabase("admin").runCommand(new Document("buildInfo", 1));
			return new ServerConnection(connection, client, new ServerInfo(String.valueOf(info.get("version"))));
		} catch (RuntimeException e) {
			if (client != null) {
				client.close();
			}
			throw new ConnectionException("Failed to connect to " + connection.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @return the stored connection this was opened from
	 */
	public Connection getConnection() {
		return connection;
	}

	public MongoClient getClient() {
		return client;
	}

	public MongoDatabase getDatabase(String name) {
		return client.getDatabase(name);
	}

	/**
	 * @return the names of the server's databases; the connection's own database when the user may not list them
	 */
	public List<String> listDatabaseNames() {
		try {
			return client.listDatabaseNames().into(new ArrayList<>());
		} catch (RuntimeException e) {
			if (connection.getDatabase().isEmpty()) {
				throw e;
			}
			return List.of(connection.getDatabase());
		}
	}

	public List<String> listCollectionNames(String database) {
		return client.getDatabase(database).listCollectionNames().into(new ArrayList<>());
	}

	public List<String> listIndexNames(String database, String collection) {
		List<String> names = new ArrayList<>();
		for (Document index : client.getDatabase(database).getCollection(collection).listIndexes()) {
			names.add(index.getString("name"));
		}
		return names;
	}

	/**
	 * @return true for the collections that the server keeps for itself ("system." ones)
	 */
	public static boolean isSystemCollection(String database, String collection) {
		return collection != null && collection.startsWith("system.");
	}

	/**
	 * @return the settings the tabs of this connection use (the schema sample size)
	 */
	public PreferenceStore getSettings() {
		return PreferenceStore.getInstance();
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * @return true when the server's version is the given one or newer
	 */
	public boolean isAtLeast(ServerVersion version) {
		ServerVersion own = ServerVersion.parse(serverInfo.getVersionText());
		return own != null && own.isAtLeast(version);
	}

	/**
	 * @return the colours of the databases, collections and indexes: those of the connection
	 */
	public ColorScheme getColorScheme() {
		return path -> connection.getColorStore().getColor();
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		if (!closed) {
			closed = true;
			client.close();
		}
	}

	@Override
	public String toString() {
		return connection.getName() + " (" + connection.formatLabel(false) + ")";
	}

	/**
	 * What the server says about itself when the connection opens.
	 */
	public static class ServerInfo {
		private final String versionText;

		ServerInfo(String versionText) {
			this.versionText = versionText;
		}

		public String getVersionText() {
			return versionText;
		}
	}

	/**
	 * The colour of an item of the server, given by its path (database, folder, collection, index).
	 */
	public interface ColorScheme {
		Color colorFor(String... path);
	}
}
