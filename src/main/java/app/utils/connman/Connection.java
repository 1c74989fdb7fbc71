package app.utils.connman;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import com.mongodb.ConnectionString;

import t3.utils.connman.errors.ConnectionException;
import t3.utils.connman.servers.ConnectionHost;

/**
 * A MongoDB connection: its servers, user, database and options, read from a {@code mongodb://}
 * (or {@code mongodb+srv://}) URI through the driver's {@link ConnectionString} and written back
 * in the same form.
 */
public class Connection extends AbstractConnectionNode implements ConnectionInfo {

	/** The port of a host that the URI gives without one. */
	public static final int DEFAULT_PORT = 27017;

	private String userName = "";
	private String database = "";
	private String options = "";
	private boolean srv;

	/**
	 * Reads a MongoDB URI; its password becomes the stored credentials.
	 *
	 * @throws ConnectionException when the text is no valid MongoDB URI
	 */
	public static Connection fromUri(String uri) throws ConnectionException {
		final String text = uri.trim();
		final ConnectionString parsed;
		try {
			parsed = new ConnectionString(text);
		} catch (IllegalArgumentException e) {
			throw new ConnectionException("Not a valid MongoDB URI: " + e.getMessage(), e);
		}
		Connection connection = new Connection();
		connection.srv = parsed.isSrvProtocol();
		for (String host : parsed.getHosts()) {
			int colon = host.lastIndexOf(':');
			if (colon > host.lastIndexOf(']')) {
				connection.addServer(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
			} else {
				connection.addServer(host, DEFAULT_PORT);
			}
		}
		connection.setUserName(parsed.getUsername());
		if (parsed.getPassword() != null) {
			connection.setPassword(parsed.getPassword(), true);
		}
		connection.setDatabase(parsed.getDatabase());
		int query = text.indexOf('?');
		connection.setOptions(query < 0 ? "" : text.substring(query + 1));
		return connection;
	}

	/**
	 * Writes the connection as a MongoDB URI.
	 *
	 * @param includePassword false to leave the password out
	 */
	public String toUri(boolean includePassword) {
		StringBuilder uri = new StringBuilder(srv ? "mongodb+srv://" : "mongodb://");
		if (!userName.isEmpty()) {
			uri.append(URLEncoder.encode(userName, StandardCharsets.UTF_8));
			if (includePassword && isCredentialsSet()) {
				uri.append(':').append(URLEncoder.encode(getCredentials().getPlainText(), StandardCharsets.UTF_8));
			}
			uri.append('@');
		}
		uri.append(formatLabel(false).replace(", ", ","));
		if (!database.isEmpty() || !options.isEmpty()) {
			uri.append('/').append(database);
		}
		if (!options.isEmpty()) {
			uri.append('?').append(options);
		}
		return uri.toString();
	}

	/**
	 * @return true when no server is set
	 */
	public boolean isEmpty() {
		return getServers().isEmpty();
	}

	@Override
	public String formatLabel(boolean bare) {
		if (!srv) {
			return super.formatLabel(bare);
		}
		List<ConnectionHost> servers = getServers();
		return servers.stream().limit(bare ? 1 : servers.size()).map(ConnectionHost::getHost).collect(Collectors.joining(", "));
	}

	@Override
	public String getTypeLabel() {
		if (userName.isEmpty()) {
			return "None";
		}
		for (String option : options.split("&")) {
			if (option.toLowerCase().startsWith("authmechanism=")) {
				return option.substring(option.indexOf('=') + 1);
			}
		}
		return "Password";
	}

	@Override
	public String getKind() {
		return "MongoDB";
	}

	@Override
	public boolean hasCredentials() {
		return !userName.isEmpty();
	}

	/**
	 * @return true for a DNS seedlist ({@code mongodb+srv}) connection
	 */
	@Override
	public boolean isReadOnly() {
		return srv;
	}

	@Override
	public void copyFrom(AbstractConnectionNode other, boolean withIdentity) {
		super.copyFrom(other, withIdentity);
		if (other instanceof Connection) {
			Connection o = (Connection) other;
			userName = o.userName;
			database = o.database;
			options = o.options;
			srv = o.srv;
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? "" : userName;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database == null ? "" : database;
	}

	/**
	 * @return the options of the URI, as written after its {@code ?}
	 */
	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options == null ? "" : options;
	}

	public boolean isSrv() {
		return srv;
	}

	public void setSrv(boolean srv) {
		this.srv = srv;
	}
}
