package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.sqlnosql.connection.OracleRole;

class ConnectionUrisTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void dataFolder() {
		System.setProperty("dataman.home", home.toString());
	}

	private static final String SSH = "&3t.ssh=true&3t.sshAddress=bastion.example.com&3t.sshPort=2222&3t.sshAuthMode=Password"
			+ "&3t.sshUser=tunnel&3t.sshPassword=s&amp;h1&3t.sshPKPath=/home/u/.ssh/id_rsa"
			+ "&3t.sshPKPassphrase=k&amp;ey&3t.sshUsePKPassphrase=false";

	/** Builds the URI back, with the groups of its path made as nodes the way the import does. */
	private static String rebuild(ConnectionConfig config, List<String> groups, boolean extensions) {
		Map<UUID, AbstractConnectionNode> nodes = new HashMap<>();
		UUID parent = null;
		for (String name : groups) {
			ConnectionConfig group = new ConnectionConfig();
			group.setGroup(true);
			group.setName(name);
			group.setParentId(parent);
			nodes.put(group.getId(), group);
			parent = group.getId();
		}
		config.setParentId(parent);
		return ConnectionUris.buildConnectionUri(config, nodes::get, true, true, extensions);
	}

	@ParameterizedTest
	@CsvSource({
		"oracle, ORACLE_12C, 1522, 3t.oracle.role=SYSDBA&3t.databaseName=ORCLPDB1",
		"postgresql, POSTGRE_9_2, 5433, 3t.databaseName=sales",
		"sqlserver, MSSQL_2016, 1434, 3t.databaseName=sales",
		"db2, DB2, 50001, 3t.databaseName=SAMPLE",
		"sybase, SYBASE, 5001, 3t.databaseName=sales",
		"mysql, MYSQL, 3307, 3t.databaseName=sales"})
	void eachJdbcKindParsesAndBuildsBackToTheSameText(String scheme, String type, int port, String dbParams) {
		String uri = "jdbc:" + scheme + "://sc%40tt:p%40ss+1@db.example.com:" + port
				+ "?3t.group=Prod,EU+West&3t.uriVersion=1&3t.connection.type=" + type + "&3t.connection.name=Main+db"
				+ "&3t.customProperties=a:1,b:x%2Cy&" + dbParams + SSH;

		Pair parsed = ConnectionUris.parseConnectionUri(uri);
		ConnectionConfig config = (ConnectionConfig) parsed.getKey();

		assertEquals(SqlFormat.valueOf(type), config.getSqlFormat());
		assertEquals("p@ss 1", config.getCredentials().getPlainText());
		assertEquals("sc@tt", type.startsWith("ORACLE") ? config.getDatabase() : config.getNotes());
		assertEquals(List.of("Prod", "EU West"), parsed.getValue());
		assertEquals("x,y", config.getCustomProperties().get("b"));
		assertEquals("s&h1", config.getSshPassword().getPlainText());
		assertEquals("k&ey", config.getSshPassphrase().getPlainText());
		if (type.startsWith("ORACLE")) {
			assertEquals(OracleRole.SYSDBA, config.getOracleRole());
			assertEquals("ORCLPDB1", config.getOracleDatabase());
		}
		assertEquals(uri, rebuild(config, (List<String>) parsed.getValue(), true));
	}

	@Test
	void uriWithGroupsButNoExtensionsKeepsItsType() {
		String uri = "jdbc:mysql://root:pw@localhost:3306?3t.group=Dev";
		ConnectionConfig config = (ConnectionConfig) ConnectionUris.parseConnectionUri(uri).getKey();

		assertEquals(SqlFormat.MYSQL, config.getSqlFormat());
		assertEquals(uri, rebuild(config, List.of("Dev"), false));
	}

	@Test
	void listParsesAroundCommentsAndABadEntry() {
		String text = "// Connections Exported\n// Exported on today\n\n"
				+ "// pg\njdbc:postgresql://u:p@h1:5432?3t.group=A\n\n"
				+ "// broken\njdbc:nosuch\n\n"
				+ "// my\njdbc:mysql://u@h2?3t.uriVersion=1&3t.connection.type=MYSQL_5_7\n";

		List<Map.Entry<ConnectionConfig, List<String>>> entries = new ArrayList<>(ConnectionUris.parseConnectionUriList(text).entrySet());

		assertEquals(3, entries.size());
		assertEquals(SqlFormat.POSTGRE, entries.get(0).getKey().getSqlFormat());
		assertEquals(List.of("A"), entries.get(0).getValue());
		assertNull(entries.get(1).getKey());
		ConnectionConfig mysql = entries.get(2).getKey();
		assertEquals(SqlFormat.MYSQL_5_7, mysql.getSqlFormat());
		assertEquals(3306, mysql.getServers().get(0).getPort());
		assertTrue(entries.get(2).getValue().isEmpty());
	}
}
