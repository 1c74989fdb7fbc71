package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import t3.dataman.gui.Navigator;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.sqlnosql.connection.SqlServerConnection;
import t3.stubs.MongoStandIn;
import t3.utils.connman.store.ConnectionStore;

/** Connections open on their servers and the navigator lists them. */
class ConnectTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void dataFolder() {
		System.setProperty("dataman.home", home.toString());
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	void mongoConnectionOpensAndTheNavigatorListsDatabasesCollectionsAndIndexes() throws Exception {
		int port = freePort();
		MongoServer server = MongoStandIn.start(port);
		Shell shell = new Shell(Display.getDefault());
		try {
			Connection connection = Connection.fromUri("mongodb://localhost:" + port);
			connection.setName("local");
			DefaultConnectionManager manager = new DefaultConnectionManager(new ConnectionStore());
			manager.getStore().setItems(List.of(connection));
			Display.getDefault().timerExec(300, () -> {
				manager.getWindow().selectConnections(List.of(connection));
				manager.getWindow().okPressed();
			});
			ServerConnection open = (ServerConnection) manager.openWindow(shell);
			assertNotNull(((AbstractConnectionNode) new ConnectionStore().getItems().get(0)).getLastConnected());
			open.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1));

			ListingNavigator navigator = new ListingNavigator(shell);
			navigator.addConnection(open);
			assertEquals(open, navigator.getSelectedConnection());
			Object shop = null;
			for (Object db : navigator.children(open)) {
				shop = "shop".equals(db.toString()) ? db : shop;
			}
			Object orders = navigator.children(shop)[0];
			assertEquals("orders", orders.toString());
			assertEquals("_id_", navigator.children(orders)[0].toString());
			connection.getColorStore().setColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			connection.getColorStore().apply();
			navigator.refresh();
			assertEquals(connection.getColorStore().getColor(), navigator.getTree().getItem(0).getBackground(0));

			shell.dispose();
			assertTrue(open.isClosed());
		} finally {
			shell.dispose();
			server.shutdownNow();
		}
	}

	@Test
	void aFailedConnectShowsTheWholeReasonAndItsCloseButton() {
		Shell shell = new Shell(Display.getDefault());
		ProgressDialog dialog = new ProgressDialog(shell);
		dialog.reportMessage("Connecting...");
		dialog.report("Failed to connect: " + "the reason why ".repeat(20), true, null, false);
		Shell progress = shell.getShells()[0];
		Control close = progress.getChildren()[2];
		assertEquals("Close", ((Button) close).getText());
		assertTrue(close.getBounds().y + close.getBounds().height <= progress.getClientArea().height);
		shell.dispose();
	}

	/** The navigator, asked for the children it shows. */
	static class ListingNavigator extends Navigator {
		ListingNavigator(Shell shell) {
			super(shell);
		}

		Object[] children(Object element) {
			return getChildren(element);
		}
	}

	@Test
	void sqlConnectionOpensThroughTheDriverOfItsFormat() throws Exception {
		ConnectionConfig config = new ConnectionConfig();
		config.setName("pg");
		config.setSqlFormat(SqlFormat.POSTGRE);
		config.addServer("127.0.0.1", 5432);
		config.setNotes("postgres");
		config.setDatabase("postgres");
		config.setPassword("postgres".toCharArray(), true);
		Object handle = new DefaultConnectionManager(new ConnectionStore()).connect(config, ConnectionOrigin.CONNECT, new ErrorLog()).get();
		Assumptions.assumeTrue(handle != null,
				"No PostgreSQL server answers on 127.0.0.1:5432 with user/password postgres (start it as .ci/run does)");
		SqlServerConnection open = (SqlServerConnection) handle;
		try (ResultSet rs = open.getSqlConnection().createStatement().executeQuery("select 1")) {
			assertTrue(rs.next());
		}
		open.close();
		assertTrue(open.isClosed());
	}
}
