package t3.utils.connman.store;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.DomDriver;

import app.utils.connman.Connection;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.utils.connman.servers.ConnectionHost;
import t3.utils.crypto.SecureValue;
import t3.utils.ssh.SshAuthMode;
import t3.utils.ssh.SshTunnel;

/**
 * The stored connection tree: the groups and connections, in order, in the XML file
 * {@code connections.xml} of the data folder (system property {@code dataman.home}, default
 * {@code ~/.dataman}). Secrets are written encrypted, as {@link SecureValue} holds them.
 */
public class ConnectionStore {
    public static final String FILE_NAME = "connections.xml";

    private final Path file;
    private final XStream xstream = createXStream();
    private List items;

    /**
     * Reads the store of the data folder; a missing file is an empty store.
     */
    public ConnectionStore() {
        this.file = dataFolder().resolve(FILE_NAME);
        ColorStore.reload(dataFolder());
        this.items = load();
    }

    /**
     * @return the data folder: the system property {@code dataman.home}, default {@code ~/.dataman}
     */
    public static Path dataFolder() {
        return Paths.get(System.getProperty("dataman.home",
                Paths.get(System.getProperty("user.home"), ".dataman").toString())).toAbsolutePath();
    }

    private static XStream createXStream() {
        XStream x = new XStream(new DomDriver("UTF-8", new NoNameCoder()));
        x.allowTypes(new Class[] {Connection.class, ConnectionConfig.class, SecureValue.class, SshTunnel.class,
            SshAuthMode.class, ConnectionHost.class, UUID.class, ArrayList.class});
        x.alias("mongoConnection", Connection.class);
        x.alias("sqlConnection", ConnectionConfig.class);
        x.alias("host", ConnectionHost.class);
        x.alias("secureValue", SecureValue.class);
        x.alias("sshTunnel", SshTunnel.class);
        x.registerConverter(new NodeXmlConverter(Connection.class, Connection::new), XStream.PRIORITY_VERY_HIGH);
        x.registerConverter(new NodeXmlConverter(ConnectionConfig.class, ConnectionConfig::new), XStream.PRIORITY_VERY_HIGH);
        return x;
    }

    private List load() {
        if (!Files.exists(file)) {
            return new ArrayList();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new ArrayList((List) xstream.fromXML(reader));
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Failed to read the connections from " + file);
            return new ArrayList();
        }
    }

    /**
     * @return the nodes of the store, in order, in a new list that the caller may change
     */
    public synchronized List getItems() {
        return new ArrayList(items);
    }

    /**
     * Replaces the nodes of the store and writes the file.
     */
    public synchronized void setItems(List newItems) {
        this.items = new ArrayList(newItems);
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                xstream.toXML(items, writer);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.error(e, "Failed to write the connections to " + file);
        }
    }
}
