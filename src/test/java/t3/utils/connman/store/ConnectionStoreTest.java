/*
 * Saves a tree of connection nodes through one ConnectionStore and reads it back through a new
 * one, as a restart would. The tree mixes both node kinds, Mongo Connection and SQL
 * ConnectionConfig, under two nested groups. The test checks that parents, colours, Oracle and SSH
 * settings and every password come back, and that the saved file text contains none of the
 * passwords.
 */
package t3.utils.connman.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.AbstractConnectionNode;
import app.utils.connman.Connection;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.sqlnosql.connection.OracleRole;
import t3.utils.ssh.SshAuthMode;

class ConnectionStoreTest {
    /**
     * Fresh for each test and removed by JUnit afterwards.
     */
    @TempDir
    Path home;

    @Test
    void nestedGroupsBothKindsColoursAndSecretsAreThereAfterARestart() throws Exception {
        // The store's file is written under this directory, and it is read back from there below.
        System.setProperty("dataman.home", home.toString());
        Connection top = new Connection();
        top.setGroup(true);
        top.setName("Prod");
        ConnectionConfig sub = new ConnectionConfig();
        sub.setGroup(true);
        sub.setName("EU");
        // Parents are linked by id, so a ConnectionConfig group can sit under a Connection group.
        sub.setParentId(top.getId());
        Connection mongo = Connection.fromUri("mongodb://alice:mongoSecret1@m1:27017,m2:27018/admin?replicaSet=rs0");
        mongo.setName("mongo");
        mongo.setParentId(sub.getId());
        mongo.setLastConnected(Instant.parse("2024-05-01T10:15:30Z"));
        mongo.getColorStore().setColor(new Color(10, 20, 30));
        mongo.getColorStore().apply();
        ConnectionConfig sql = new ConnectionConfig();
        sql.setName("ora");
        sql.setParentId(top.getId());
        sql.setSqlFormat(SqlFormat.ORACLE_12C);
        sql.setDatabase("scott");
        sql.setOracleDatabase("ORCLPDB1");
        sql.setOracleRole(OracleRole.SYSDBA);
        sql.setCustomProperties(Map.of("ssl", "true"));
        sql.addServer("db", 1521);
        sql.setPassword("sqlSecret2".toCharArray(), true);
        sql.setSshEnabled(true);
        sql.setSshAddress("bastion");
        sql.setSshAuthMode(SshAuthMode.PRIVATE_KEY);
        sql.setSshUser("tunnel");
        sql.setSshPassword("sshSecret3".toCharArray(), true);
        sql.setSshPassphrase("keySecret4".toCharArray(), true);

        new ConnectionStore().setItems(List.of(top, sub, mongo, sql));
        List<AbstractConnectionNode> read = new ConnectionStore().getItems();

        assertEquals(4, read.size());
        // Items come back in the order saved, with the top group as a Connection.
        assertInstanceOf(Connection.class, read.get(0));
        assertEquals(top.getId(), read.get(1).getParentId());
        // resolvePathByMap follows parent ids through the read list, giving the names from the
        // root group down to the node itself.
        assertEquals(List.of("Prod", "EU", "mongo"), read.get(2).resolvePathByMap(read).stream()
                .map(n -> ((AbstractConnectionNode) n).getName()).toList());
        Connection m = (Connection) read.get(2);
        // The full URI with credentials must match: both hosts, the replica set and the password.
        assertEquals(mongo.toUri(true), m.toUri(true));
        assertEquals(mongo.getLastConnected(), m.getLastConnected());
        assertEquals(new RGB(10, 20, 30), m.getColorStore().getColor().getRGB());
        // A node that never had a colour reads back with none.
        assertNull(read.get(0).getColorStore().getColor());
        ConnectionConfig s = (ConnectionConfig) read.get(3);
        assertEquals(SqlFormat.ORACLE_12C, s.getSqlFormat());
        assertEquals("ORCLPDB1", s.getOracleDatabase());
        assertEquals(OracleRole.SYSDBA, s.getOracleRole());
        assertEquals(Map.of("ssl", "true"), s.getCustomProperties());
        // formatLabel(false) shows the single server as host:port.
        assertEquals("db:1521", s.formatLabel(false));
        assertEquals("sqlSecret2", s.getCredentials().getPlainText());
        assertEquals("bastion", s.getSshAddress());
        assertEquals(SshAuthMode.PRIVATE_KEY, s.getSshAuthMode());
        assertEquals("sshSecret3", s.getSshPassword().getPlainText());
        assertEquals("keySecret4", s.getSshPassphrase().getPlainText());

        String xml = Files.readString(home.resolve(ConnectionStore.FILE_NAME));
        // Each password is searched for as plain text in the saved file, and the assertion message
        // names the one found.
        for (String secret : List.of("mongoSecret1", "sqlSecret2", "sshSecret3", "keySecret4")) {
            assertFalse(xml.contains(secret), secret);
        }
    }
}
