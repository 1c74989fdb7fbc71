package app.utils.connman;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import t3.utils.TreeNode;
import t3.utils.connman.servers.ConnectionHost;
import t3.utils.connman.store.ColorStore;
import t3.utils.crypto.CryptoProvider;
import t3.utils.crypto.SecureValue;
import t3.utils.proxy.EncryptionType;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.ssh.SshAuthMode;
import t3.utils.ssh.SshTunnel;

/**
 * A node of the connection tree: a group, or a connection with its servers, credentials, SSH
 * tunnel, proxy and colour. Each new node gets a fresh random id; its strings are never null.
 */
public abstract class AbstractConnectionNode implements ConnectionSettings, TreeNode {

	/** The password; written to the store only while {@link #isInheritsSettings()} is set. */
	SecureValue credentials = new SecureValue();
	/** The SSH tunnel. */
	SshTunnel settings = new SshTunnel();
	/** When the connection was last opened; null for never. */
	Instant lastConnected;

	private UUID id = UUID.randomUUID();
	private UUID parentId;
	private boolean group;
	private String name = "";
	private String notes = "";
	private boolean inheritsSettings;
	private UUID colorStoreId = UUID.randomUUID();
	private transient ColorStore colorStore;
	private List<ConnectionHost> servers = new ArrayList<>();
	private EncryptionType encryption = EncryptionType.NONE;
	private ProxyProtocol proxyType = ProxyProtocol.NONE;
	private String proxyHost = "";
	private int proxyPort;
	private ConnectionSource sourceType = ConnectionSource.EMPTY;

	@Override
	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	@Override
	public UUID getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	public boolean isGroup() {
		return group;
	}

	@Override
	public void setGroup(boolean group) {
		this.group = group;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes == null ? "" : notes;
	}

	@Override
	public ConnectionSource getSourceType() {
		return sourceType;
	}

	public void setSourceType(ConnectionSource sourceType) {
		this.sourceType = sourceType == null ? ConnectionSource.EMPTY : sourceType;
	}

	/**
	 * The "DB Server" text: the servers as host:port, separated by commas; bare gives the first
	 * server only.
	 */
	@Override
	public String formatLabel(boolean bare) {
		if (servers.isEmpty()) {
			return "";
		}
		if (bare) {
			return servers.get(0).toString();
		}
		return servers.stream().map(ConnectionHost::toString).collect(Collectors.joining(", "));
	}

	/**
	 * @return the "Security" text: how the connection authenticates
	 */
	public String getTypeLabel() {
		return hasCredentials() ? "Password" : "None";
	}

	/**
	 * @return the kind of server the node connects to
	 */
	public abstract String getKind();

	public boolean hasCredentials() {
		return isCredentialsSet();
	}

	public boolean isCredentialsSet() {
		return credentials != null && credentials.hasValue();
	}

	public SecureValue getCredentials() {
		return credentials;
	}

	/**
	 * Sets the password; stored ones are also written to the connection store.
	 */
	public void setPassword(char[] password, boolean store) {
		credentials = CryptoProvider.getInstance().secure(password);
		if (store) {
			inheritsSettings = true;
		}
	}

	/**
	 * @return true when the credentials are written to the connection store
	 */
	public boolean isInheritsSettings() {
		return inheritsSettings;
	}

	public void setInheritsSettings(boolean inheritsSettings) {
		this.inheritsSettings = inheritsSettings;
	}

	/**
	 * @return true for a connection that the servers of a DNS seedlist give
	 */
	public boolean isReadOnly() {
		return false;
	}

	public Instant getLastConnected() {
		return lastConnected;
	}

	public void setLastConnected(Instant lastConnected) {
		this.lastConnected = lastConnected;
	}

	/**
	 * @return the "Last Accessed" text, e.g. "5 minutes ago"
	 */
	public String getLastConnectedAgo() {
		if (lastConnected == null) {
			return "Never";
		}
		long minutes = Duration.between(lastConnected, Instant.now()).toMinutes();
		if (minutes < 1) {
			return "Just now";
		}
		if (minutes < 60) {
			return plural(minutes, "minute");
		}
		if (minutes < 60 * 24) {
			return plural(minutes / 60, "hour");
		}
		if (minutes < 60 * 24 * 30) {
			return plural(minutes / (60 * 24), "day");
		}
		if (minutes < 60 * 24 * 365) {
			return plural(minutes / (60 * 24 * 30), "month");
		}
		return plural(minutes / (60 * 24 * 365), "year");
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}

	/**
	 * @return the colour of this node, kept under its colour id
	 */
	public ColorStore getColorStore() {
		if (colorStore == null) {
			colorStore = new ColorStore(this::peekColorStoreId);
		}
		return colorStore;
	}

	public UUID peekColorStoreId() {
		return colorStoreId;
	}

	public void setColorStoreId(UUID colorStoreId) {
		this.colorStoreId = colorStoreId;
	}

	public List<ConnectionHost> getServers() {
		return servers;
	}

	public void setServers(List servers) {
		this.servers = servers == null ? new ArrayList<>() : new ArrayList<>(servers);
	}

	public void addServer(String host, int port) {
		servers.add(new ConnectionHost(host, port));
	}

	public EncryptionType getEncryption() {
		return encryption;
	}

	public void setEncryption(EncryptionType encryption) {
		this.encryption = encryption == null ? EncryptionType.NONE : encryption;
	}

	public ProxyProtocol getProxyType() {
		return proxyType;
	}

	public void setProxyType(ProxyProtocol proxyType) {
		this.proxyType = proxyType == null ? ProxyProtocol.NONE : proxyType;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost == null ? "" : proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	// SSH tunnel.

	public SshTunnel getSettings() {
		return settings;
	}

	/** Switches the SSH tunnel on or off. */
	public void setSshEnabled(boolean enabled) {
		settings.setEnabled(enabled);
	}

	/** Sets the SSH host address. */
	public void setSshAddress(String address) {
		settings.setAddress(address);
	}

	/** Sets the SSH port. */
	public void setSshPort(int port) {
		settings.setPort(port);
	}

	/** Sets how the SSH tunnel authenticates. */
	public void setSshAuthMode(SshAuthMode mode) {
		settings.setAuthMode(mode);
	}

	/** Sets the SSH user name. */
	public void setSshUser(String user) {
		settings.setUser(user);
	}

	/** Sets the path of the SSH private key. */
	public void setSshKeyPath(String keyPath) {
		settings.setPrivateKeyPath(keyPath);
	}

	/** Sets whether the passphrase of the private key is used. */
	public void setSshPassphraseUsed(boolean usePassphrase) {
		settings.setUsePrivateKeyPassword(usePassphrase);
	}

	/** Sets the SSH password; an empty one means none. */
	public void setSshPassword(char[] password, boolean store) {
		settings.setPassword(CryptoProvider.getInstance().secure(password));
	}

	/** Sets the passphrase of the SSH private key; an empty one means none. */
	public void setSshPassphrase(char[] passphrase, boolean store) {
		settings.setPrivateKeyPassword(CryptoProvider.getInstance().secure(passphrase));
	}

	public boolean isSshEnabled() {
		return settings.isEnabled();
	}

	public String getSshAddress() {
		return settings.getAddress();
	}

	public int getSshPort() {
		return settings.getPort();
	}

	public SshAuthMode getSshAuthMode() {
		return settings.getAuthMode();
	}

	public String getSshUser() {
		return settings.getUser();
	}

	public SecureValue getSshPassword() {
		return settings.getPassword();
	}

	public String getSshKeyPath() {
		return settings.getPrivateKeyPath();
	}

	public SecureValue getSshPassphrase() {
		return settings.getPrivateKeyPassword();
	}

	public boolean isSshPassphraseUsed() {
		return settings.isUsePrivateKeyPassword();
	}

	/**
	 * Copies the settings of another node into this one.
	 *
	 * @param withIdentity true to copy the id and the parent too
	 */
	public void copyFrom(AbstractConnectionNode other, boolean withIdentity) {
		if (withIdentity) {
			id = other.id;
			parentId = other.parentId;
		}
		group = other.group;
		name = other.name;
		notes = other.notes;
		credentials = other.credentials;
		settings = other.settings.copy();
		lastConnected = other.lastConnected;
		inheritsSettings = other.inheritsSettings;
		colorStoreId = other.colorStoreId;
		servers = new ArrayList<>(other.servers);
		encryption = other.encryption;
		proxyType = other.proxyType;
		proxyHost = other.proxyHost;
		proxyPort = other.proxyPort;
		sourceType = other.sourceType;
	}

	/**
	 * The path from the root group down to this node, this node included.
	 *
	 * @param supplier looks a node up by its id
	 */
	public List<AbstractConnectionNode> resolvePath(Function supplier) {
		return walkPath(supplier, false);
	}

	/**
	 * The path from the root group down to this node, this node included, its parents looked up
	 * in the list.
	 *
	 * @throws IllegalStateException when the parents form a cycle
	 */
	public List resolvePathByMap(List all) throws IllegalStateException {
		return walkPath(byId(all), true);
	}

	/**
	 * @return the path text, e.g. "a / b / c"
	 */
	public String getPathName(Function lookup) {
		return pathText(resolvePath(lookup));
	}

	@Override
	public String getPathNameFrom(List connections) throws IllegalStateException {
		return pathText(resolvePathByMap(connections));
	}

	/**
	 * @return the connections (not the groups) under the group, at any depth, in list order
	 */
	public static List findDescendants(AbstractConnectionNode group, List all) {
		Function lookup = byId(all);
		List<AbstractConnectionNode> result = new ArrayList<>();
		for (Object o : all) {
			AbstractConnectionNode node = (AbstractConnectionNode) o;
			if (node.isGroup() || node == group) {
				continue;
			}
			List<AbstractConnectionNode> path = node.walkPath(lookup, false);
			if (path.stream().anyMatch(p -> p.getId().equals(group.getId()) && p != node)) {
				result.add(node);
			}
		}
		return result;
	}

	private static Function byId(List all) {
		Map<UUID, AbstractConnectionNode> map = new HashMap<>();
		for (Object o : all) {
			map.put(((AbstractConnectionNode) o).getId(), (AbstractConnectionNode) o);
		}
		return map::get;
	}

	private List<AbstractConnectionNode> walkPath(Function lookup, boolean failOnCycle) {
		List<AbstractConnectionNode> path = new ArrayList<>();
		Set<UUID> seen = new LinkedHashSet<>();
		AbstractConnectionNode node = this;
		while (node != null) {
			if (!seen.add(node.getId())) {
				if (failOnCycle) {
					throw new IllegalStateException("The parents of " + getName() + " form a cycle");
				}
				break;
			}
			path.add(node);
			node = node.getParentId() == null ? null : (AbstractConnectionNode) lookup.apply(node.getParentId());
		}
		Collections.reverse(path);
		return path;
	}

	private static String pathText(List<AbstractConnectionNode> path) {
		return path.stream().map(AbstractConnectionNode::getName).collect(Collectors.joining(" / "));
	}

	@Override
	public String toString() {
		return name.isEmpty() ? formatLabel(false) : name;
	}
}
