package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.errors.ConnectionException;

class ConnectionTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void dataFolder() {
		System.setProperty("dataman.home", home.toString());
	}

	@Test
	void mongoUriWithSeveralHostsAndCredentialsGivesAConnectionAndBack() throws Exception {
		String uri = "mongodb://alice:s%40cret@h1.example.com:27017,h2.example.com:27018/admin?replicaSet=rs0&authSource=admin";

		Connection connection = Connection.fromUri(uri);

		assertEquals("h1.example.com:27017, h2.example.com:27018", connection.formatLabel(false));
		assertEquals("alice", connection.getUserName());
		assertEquals("s@cret", connection.getCredentials().getPlainText());
		assertEquals("admin", connection.getDatabase());
		assertEquals(uri, connection.toUri(true));
		assertEquals(uri.replace(":s%40cret", ""), connection.toUri(false));
		assertThrows(ConnectionException.class, () -> Connection.fromUri("mongodb://"));
	}
}
