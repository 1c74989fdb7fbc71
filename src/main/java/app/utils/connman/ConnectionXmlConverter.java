package app.utils.connman;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.StringChecks;
import t3.utils.crypto.CryptoProvider;
import t3.utils.crypto.SecureValue;
import t3.utils.proxy.EncryptionType;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.ssh.SshAuthMode;
import t3.utils.ssh.SshTunnel;

/**
 * Contains the majority of logic needed to convert an XML to a connection and vice versa
 */
public abstract class ConnectionXmlConverter implements Converter {

	/**
	 * Constructor
	 */
	protected ConnectionXmlConverter() {

	}

	/**
	 * Convert a connection to the XML format
	 *
	 * @param source the connection to convert to XML
	 * @param writer the writer to use to write the XML representation of the passed in connection
	 * @param context the context to work within
	 */
	public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
		// Any source that is not an AbstractConnectionNode fails here with a ClassCastException.
		final AbstractConnectionNode conn = (AbstractConnectionNode) source;

		// Write Version
		writer.startNode("VERSION");
		// VERSION must stay the first child, because unmarshal reads the first child as the
		// version without checking its name and passes it to createLoader.
		writer.setValue(Integer.toString(34));
		writer.endNode();

		// Write ID
		writer.startNode("CI1");
		// This goes through the context rather than setValue so it can be read back with the
		// UUID.class request in convertField.
		context.convertAnother(conn.getId());
		writer.endNode();

		// Write parent ID, if it has one
		if (conn.getParentId() != null) {
			// CIPGrp is omitted for a node without a parent, and on load the parent ID then keeps
			// whatever the loader's node started with.
			writer.startNode("CIPGrp");
			context.convertAnother(conn.getParentId());
			writer.endNode();
		}

		// is group flag
		writer.startNode("CIIsGroup");
		context.convertAnother(conn.isGroup());
		writer.endNode();

		// Write Name
		writer.startNode("CI2");
		writer.setValue(conn.getName());
		writer.endNode();

		// Write Notes
		writer.startNode("CI7");
		writer.setValue(conn.getNotes());
		writer.endNode();

		// The credentials are only written when the flag is set; otherwise an empty value is stored.
		if (conn.isInheritsSettings()) {
			// Write Password
			writer.startNode("CI8_v2");
			context.convertAnother(conn.credentials);
			writer.endNode();
		} else {
			// Write Password
			writer.startNode("CI8_v2");
			// The element is written even when the flag is clear, but it then carries an empty
			// SecureValue rather than the stored credentials.
			context.convertAnother(new SecureValue());
			writer.endNode();
		}

		// Write SSH
		writer.startNode("sshTunnel");
		context.convertAnother(conn.settings);
		writer.endNode();

		// Write Color
		writer.startNode("CIcolorID");
		context.convertAnother(conn.peekColorStoreId());
		writer.endNode();

		// Write Server Addresses
		writer.startNode("CIserverAddresses");
		// It is copied into a plain ArrayList so the written form matches the List.class requested
		// when reading.
		context.convertAnother(new ArrayList<>(conn.getServers()));
		writer.endNode();

		// Write Proxy Type
		writer.startNode("CIproxyType");
		// The tag names do not follow the getters: CIproxyType holds the encryption type and
		// CIproxyProtocol the proxy type, and convertField pairs them the same way.
		context.convertAnother(conn.getEncryption().toString());
		writer.endNode();

		// Write Proxy Protocol
		writer.startNode("CIproxyProtocol");
		context.convertAnother(conn.getProxyType().toString());
		writer.endNode();

		// Write Proxy Host
		writer.startNode("CIproxyHost");
		context.convertAnother(conn.getProxyHost());
		writer.endNode();

		// Write Proxy Port
		writer.startNode("CIproxyPort");
		context.convertAnother(conn.getProxyPort());
		writer.endNode();

		// This is omitted when the node was never connected; Instant.toString gives the ISO-8601
		// text that Instant.parse reads back.
		if (conn.lastConnected != null) {
			// Write Last Access Time
			writer.startNode("CIlastAccessed");
			context.convertAnother(conn.getLastConnected().toString());
			writer.endNode();
		}
	}

	/**
	 * Replicate an XML data node into the connection item
	 *
	 * @param reader reader for the node to replicate
	 * @param context the context to operate in
	 * @return the replicated connection node
	 */
	public final Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		// Get the version.
		reader.moveDown(); // "VERSION" node
		// The first child is taken as the version without checking that its name is VERSION.
		final String versionString = reader.getValue();
		reader.moveUp();

		final ConnectionLoader loader = createLoader(versionString);

		// Elements are applied in document order, so a later element overwrites earlier ones; for
		// example, sshTunnel replaces the whole settings object built from earlier CIssh*
		// elements.
		while (reader.hasMoreChildren()) {
			reader.moveDown(); // element

			if (!convertField(reader.getNodeName(), reader, context, loader)) {
				// Unknown elements are only logged, so files carrying extra elements still load.
				Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
			}

			reader.moveUp(); // element
		}

		// finishLoad runs before the flag below is derived, so any values it fills in are counted.
		loader.finishLoad();

		final AbstractConnectionNode conn = loader.getSettings();
		// The flag becomes true once credentials or tunnel settings are present, even if the file
		// did not set it; it is never cleared here.
		conn.setInheritsSettings(conn.isInheritsSettings() || conn.isCredentialsSet());
		conn.setInheritsSettings(conn.isInheritsSettings() || conn.getSettings().hasValue());

		return conn;
	}

	/**
	 * This returns false for names it does not handle, so subclasses can handle their own names
	 * and fall back to this method.
	 */
	protected boolean convertField(String name, HierarchicalStreamReader reader, UnmarshallingContext context, ConnectionLoader loader) {
		final AbstractConnectionNode conn = loader.getSettings();

		switch (name) {
			case "CI1":
				conn.setId((UUID) context.convertAnother(conn, UUID.class));
				break;

			case "CIPGrp":
				conn.setParentId((UUID) context.convertAnother(conn, UUID.class));
				break;

			case "CIIsGroup":
				conn.setGroup(((Boolean) context.convertAnother(conn, Boolean.class)).booleanValue());
				break;

			case "CI2": // Name
				conn.setName(reader.getValue());
				break;

			case "CI7": // Description
				conn.setNotes(reader.getValue());
				break;

			case "CI8": // Password
				// The older CI8 holds encrypted bytes decrypted through CryptoProvider, while
				// CI8_v2 deserializes a SecureValue directly.
				conn.credentials = new SecureValue(CryptoProvider.getInstance().decrypt((byte[]) context.convertAnother(conn, byte[].class)));
				break;

			case "CI8_v2": // Password v2
				conn.credentials = (SecureValue) context.convertAnother(conn, SecureValue.class);
				break;

			case "CIuseSSH": // SSH enabled flag
				conn.setSshEnabled(((Boolean) context.convertAnother(conn, Boolean.class)).booleanValue());
				break;

			case "CIsshAddress": // SSH Address
				conn.setSshAddress(reader.getValue());
				break;

			case "CIsshPort": // SSH Port
				try {
					// A non-numeric port falls back to 22 instead of failing the load.
					conn.setSshPort(Integer.parseInt(reader.getValue()));
				} catch (final NumberFormatException exception) {
					// Use default port for SSH (22)
					conn.setSshPort(22);
				}
				break;

			case "CIsshAuthMode": // SSH Auth mode
				conn.setSshAuthMode(SshAuthMode.fromString(reader.getValue()));
				break;

			case "CIsshUserName": // SSH User name
				conn.setSshUser(reader.getValue());
				break;

			case "CIsshPassword": // SSH Password
				conn.settings.setPassword(CryptoProvider.getInstance().secure(CryptoProvider.getInstance().decrypt((byte[]) context.convertAnother(conn, byte[].class))));
				break;

			case "CIsshPrivateKeyPath": // SSH key path
				conn.setSshKeyPath(reader.getValue());
				break;

			case "CIsshPrivateKeyPassword": // SSH key password
				conn.settings.setPrivateKeyPassword(CryptoProvider.getInstance().secure(CryptoProvider.getInstance().decrypt((byte[]) context.convertAnother(conn, byte[].class))));
				break;

			case "CIuseSshPrivateKeyPassword": // Is a private key password used?
				conn.setSshPassphraseUsed(((Boolean) context.convertAnother(conn, Boolean.class)).booleanValue());
				break;

			case "CIcolorID": // Color Code
				conn.setColorStoreId((UUID) context.convertAnother(conn, UUID.class));
				break;

			case "CIserverAddresses":
				conn.setServers((List) context.convertAnother(conn, List.class));
				break;

			case "sshTunnel":
				conn.settings = (SshTunnel) context.convertAnother(conn, SshTunnel.class);
				break;

			case "CIproxyType":
				conn.setEncryption(EncryptionType.fromString(reader.getValue()));
				break;

			case "CIproxyProtocol":
				conn.setProxyType(ProxyProtocol.fromString(reader.getValue()));
				break;

			case "CIproxyHost":
				conn.setProxyHost(reader.getValue());
				break;

			case "CIproxyPort":
				// Missing or empty text gives port 0, but non-numeric text throws
				// NumberFormatException and aborts the load, unlike the SSH port.
				conn.setProxyPort(StringChecks.isNullOrEmpty(reader.getValue()) ? 0 : Integer.valueOf(reader.getValue()));
				break;

			case "CIlastAccessed":
				// Malformed text throws DateTimeParseException, which aborts the whole node.
				conn.setLastConnected(Instant.parse(reader.getValue()));
				break;

			default:
				return false;
		}

		return true;
	}

	/**
	 * Allows inheritors the ability to deal with different versions by returning
	 * whatever custom loader that inheritor wants.
	 *
	 * @param versionString the version of the XML
	 * @return a connection loader to use to convert values to connection items
	 */
	protected abstract ConnectionLoader createLoader(String versionString);

}
