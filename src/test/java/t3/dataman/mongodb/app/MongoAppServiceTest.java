/*
 * Builds indexes through MongoAppService against a MongoServer running in the test JVM, then reads
 * them back with listIndexes. The service reports through two callbacks, so build keeps the SWT
 * event loop running until one of them sets a value or ten seconds pass. The second test bypasses
 * the service wrapper and uses a driver client with a command listener. It captures the exact
 * createIndexes command and checks that text and geo options go out unchanged.
 */
package t3.dataman.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.event.CommandListener;
import com.mongodb.event.CommandStartedEvent;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection;
import app.utils.connman.ServerConnection;
import de.bwaldvogel.mongo.MongoServer;
import t3.dataman.gui.index2.IndexSpec;
import t3.stubs.MongoStandIn;
import t3.utils.convert.DocumentValues;
import t3.utils.document.Document2;

/** Index builds on the driver: what buildIndex sends and what the server then lists. */
class MongoAppServiceTest {

	/**
	 * Shared by all tests: started once before them and shut down after them.
	 */
	static MongoServer server;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the operating system pick a free port, which is read and released before the
		// server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = MongoStandIn.start(port);
	}

	@AfterAll
	static void stop() {
		server.shutdownNow();
	}

	/**
	 * Returns null when no index of that name is listed.
	 */
	static Document index(ServerConnection conn, String name) {
		for (Document index : conn.getDatabase("shop").getCollection("orders").listIndexes()) {
			if (name.equals(index.getString("name"))) {
				return index;
			}
		}
		return null;
	}

	/** Runs buildIndex and the UI loop until one of its callbacks has run; gives the name or the error. */
	static Object build(ServerConnection conn, IndexSpec spec, boolean recreate, String original) {
		Display display = Display.getDefault();
		// Holds the index name on success or the Throwable on failure; null means no callback has
		// run yet.
		AtomicReference<Object> result = new AtomicReference<>();
		new MongoAppService().buildIndex(conn, "shop", "orders", spec, recreate, original,
				(String name) -> {
					result.set(name);
					return null;
				}, result::set);
		// Once the ten-second deadline passes, the loop stops and null is returned.
		long end = System.currentTimeMillis() + 10_000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event is queued. sleep then blocks until the
			// next one arrives, so the loop does not spin.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result.get();
	}

	@Test
	void compoundIndexWithOptionsIsBuiltAndRecreateReplacesIt() throws Exception {
		// Opens its own connection and closes it in finally, after seeding one document into the
		// collection.
		ServerConnection conn = ServerConnection.open(Connection.fromUri("mongodb://localhost:" + port));
		conn.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1).append("b", 2));
		try {
			IndexSpec spec = new IndexSpec();
			// The key order b then a is expected to survive into the built index.
			spec.setKeys(DocumentValues.fromBson(new Document("b", -1).append("a", 1)));
			spec.setName("by_b_a");
			spec.setUnique(true);
			spec.setSparse(true);
			spec.setExpireAfterSeconds(3600L);
			spec.setPartialFilterExpression(DocumentValues.fromBson(new Document("a", new Document("$gt", 0))));
			spec.setCollation(new Document("locale", "fr").append("strength", 2));
			assertEquals("by_b_a", build(conn, spec, false, null));

			Document built = index(conn, "by_b_a");
			assertEquals(new ArrayList<>(List.of("b", "a")), new ArrayList<>(((Document) built.get("key")).keySet()));
			assertEquals(true, built.get("unique"));
			assertEquals(true, built.get("sparse"));
			// Read through Number so the TTL matches whichever integer width the server lists.
			assertEquals(3600L, ((Number) built.get("expireAfterSeconds")).longValue());
			assertEquals(new Document("a", new Document("$gt", 0)), built.get("partialFilterExpression"));

			IndexSpec changed = new IndexSpec();
			changed.setKeys(DocumentValues.fromBson(new Document("a", -1)));
			changed.setName("by_a");
			// With recreate and the original name, the old index disappears and the new one is
			// listed. The new spec sets no unique option, and the listing has no unique key.
			assertEquals("by_a", build(conn, changed, true, "by_b_a"));
			assertNull(index(conn, "by_b_a"));
			assertFalse(index(conn, "by_a").containsKey("unique"));

			IndexSpec duplicate = new IndexSpec();
			duplicate.setKeys(DocumentValues.fromBson(new Document("a", -1)));
			duplicate.setName("by_a");
			duplicate.setUnique(true);
			// An index with the same name and keys but different options is refused, and the error
			// arrives through the error callback as a Throwable.
			assertTrue(build(conn, duplicate, false, null) instanceof Throwable);
		} finally {
			conn.close();
		}
	}

	@Test
	void textAndGeoOptionsAreSentAsGiven() throws Exception {
		List<Document> sent = new ArrayList<>();
		// Records each createIndexes command as parsed JSON when it starts, so the options can be
		// checked even when the server refuses the build.
		CommandListener listener = new CommandListener() {
			@Override
			public void commandStarted(CommandStartedEvent event) {
				if (event.getCommandName().equals("createIndexes")) {
					sent.add(Document.parse(event.getCommand().toJson()));
				}
			}
		};
		try (MongoClient client = MongoClients.create(MongoClientSettings.builder()
				.applyConnectionString(new ConnectionString("mongodb://localhost:" + port))
				.addCommandListener(listener).build())) {
			Document2 listed = DocumentValues.fromBson(Document.parse("{v: 2, key: {_fts: 'text', _ftsx: 1, place: '2dsphere'},"
					+ " name: 'txt', weights: {title: 10, body: 2}, default_language: 'french', language_override: 'lang',"
					+ " textIndexVersion: 3, '2dsphereIndexVersion': 2, bits: 20, min: -90.0, max: 90.0, bucketSize: 5.0}"));
			IndexSpec spec = new IndexSpec();
			// parseKeys turns the listed text form, _fts and _ftsx with weights, back into one
			// text key per weighted field and keeps the 2dsphere key.
			spec.parseKeys(listed);
			assertEquals(new Document("title", "text").append("body", "text").append("place", "2dsphere"),
					DocumentValues.toBson(spec.getKeys()));
			try {
				MongoAppService.buildIndex(client.getDatabase("shop").getCollection("geo"),
						DocumentValues.toBson(spec.getKeys()), spec.toIndexOptions(), false, null);
			} catch (RuntimeException refusedByTheStandIn) {
				// the stand-in does not know every kind; the command sent is what counts
			}
			// The first captured command holds the index under indexes. Each option is compared
			// with the type it was sent as, so bits stays an int and the bounds stay doubles.
			Document index = ((List<Document>) sent.get(0).get("indexes")).get(0);
			assertEquals(new Document("title", 10).append("body", 2), index.get("weights"));
			assertEquals("french", index.get("default_language"));
			assertEquals("lang", index.get("language_override"));
			assertEquals(3, index.get("textIndexVersion"));
			assertEquals(2, index.get("2dsphereIndexVersion"));
			assertEquals(20, index.get("bits"));
			assertEquals(-90.0, index.get("min"));
			assertEquals(90.0, index.get("max"));
			assertEquals(5.0, index.get("bucketSize"));
		}
	}
}
