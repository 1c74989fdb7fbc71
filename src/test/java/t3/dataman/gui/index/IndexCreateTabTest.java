package t3.dataman.gui.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection;
import app.utils.connman.DefaultConnectionManager;
import app.utils.connman.ServerConnection;
import de.bwaldvogel.mongo.MongoServer;
import t3.dataman.gui.AppSession;
import t3.dataman.gui.AppWindowComponent;
import t3.dataman.gui.index.support.IndexType;
import t3.dataman.gui.index2.IndexSpec;
import t3.stubs.MongoStandIn;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;

/** Index builds through the index tab of the main window, on the MongoDB stand-in. */
class IndexCreateTabTest {

	@TempDir
	Path home;

	final Display display = Display.getDefault();
	final List<String> dialogs = new ArrayList<>();
	MongoServer server;
	AppSession session;

	/**
	 * Both checks are needed because the main test replaces session and server partway through,
	 * and either may still be null if the test stopped early.
	 */
	@AfterEach
	void tearDown() {
		if (session != null && !session.getShell().isDisposed()) {
			session.getShell().dispose();
		}
		if (server != null) {
			server.shutdownNow();
		}
	}

	/** Closes every dialog that opens, noting its title; a rebuild confirmation is accepted. */
	void answerDialogs() {
		// Each pass schedules the next one, and the chain stops once the main shell is disposed.
		// Shells with an empty title are skipped.
		display.timerExec(100, () -> {
			if (session.getShell().isDisposed()) {
				return;
			}
			for (Shell shell : display.getShells()) {
				if (shell != session.getShell() && shell.isVisible() && !shell.getText().isEmpty()) {
					dialogs.add(shell.getText());
					Button accept = findButton(shell, "Drop and Re-create Index");
					if (accept != null) {
						// Pressing the confirmation lets the re-create go ahead. Every other
						// dialog is simply closed.
						accept.notifyListeners(SWT.Selection, null);
					} else {
						shell.close();
					}
				}
			}
			answerDialogs();
		});
	}

	/**
	 * Returns the first match in depth-first order, or null when there is none. A matching subtree
	 * is searched twice, once to test it and once to return the result.
	 */
	static Button findButton(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite && findButton((Composite) child, text) != null) {
				return findButton((Composite) child, text);
			}
		}
		return null;
	}

	/**
	 * Works like findButton, but returns the first Text in depth-first order.
	 */
	static Text firstText(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite && firstText((Composite) child) != null) {
				return firstText((Composite) child);
			}
		}
		return null;
	}

	void dispatchUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// display.sleep blocks until an event arrives, and the answerDialogs timer wakes
				// it at least every 100 ms. The final assertion turns a timeout into a failure.
				display.sleep();
			}
		}
		assertTrue(done.getAsBoolean());
	}

	void build(IndexCreateTab tab) {
		// Called with a null event, the same way the other listeners in this test are driven.
		new BuildIndexSelectionListener(tab).widgetSelected(null);
	}

	/**
	 * Looks the index up by name in shop.orders and returns null when no index has that name.
	 */
	Document index(ServerConnection conn, String name) {
		for (Document index : conn.getDatabase("shop").getCollection("orders").listIndexes()) {
			if (name.equals(index.getString("name"))) {
				return index;
			}
		}
		return null;
	}

	@Test
	void indexIsMadeCheckedRecreatedAndRestored() throws Exception {
		System.setProperty("dataman.home", home.toString());
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = MongoStandIn.start(port);
		session = new AppWindowComponent().createAppWindow(new ParamMap("display", display));
		session.getShell().open();
		answerDialogs();
		Connection stored = Connection.fromUri("mongodb://localhost:" + port);
		stored.setName("local");
		ServerConnection conn = ServerConnection.open(stored);
		session.getNavigator().addConnection(conn);
		// This single document gives the schema scan the two fields a and b.
		conn.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1).append("b", "x"));

		// a new tab scans the schema for its pickers
		IndexCreateTab tab = session.openIndexTab(conn, "shop", "orders", null);
		// The schema is scanned in the background, so the pickers are only usable once b has been
		// found.
		dispatchUntil(() -> tab.getSchemaDoc().getField("b") != null);
		IndexFieldsSubTab fields = (IndexFieldsSubTab) tab.stageFolder.getItem(0).getControl();
		// Starts with b descending then a ascending. The drop moves row 1 (a) to position 0, Move
		// Down swaps b back to the top, and Move Up restores a first. The final order a, b names
		// the index a_1_b_-1.
		fields.addEntry("b", IndexType.DESCENDING);
		fields.addEntry("a", IndexType.ASCENDING);
		new FieldDropListener(fields, fields.tableViewer).dropPayload(IndexFieldsSubTab.marker + "1", 0);
		assertEquals("a", fields.fieldTable.getItem(0).getText(0));
		new MoveDownListener(fields).widgetSelected(null);
		assertEquals("b", fields.fieldTable.getItem(0).getText(0));
		new MoveUpListener(fields).widgetSelected(null);
		fields.expireButton.setSelection(true);
		fields.expireButton.notifyListeners(SWT.Selection, null);

		// A negative expire value is caught before the build and shown in a dialog titled Invalid
		// Expire After.
		fields.expireSecondsText.setText("-5");
		build(tab);
		dispatchUntil(() -> dialogs.contains("Invalid Expire After"));
		fields.expireSecondsText.setText("60");

		IndexGeoOptionsTab geo = (IndexGeoOptionsTab) tab.stageFolder.getItem(2).getControl();
		Text lowerBound = firstText(geo);
		// A lower bound that is not a number is refused. It is cleared again so that later builds
		// pass this check.
		lowerBound.setText("south");
		build(tab);
		dispatchUntil(() -> dialogs.contains("Invalid Lower Bound"));
		lowerBound.setText("");

		IndexPartialIndexOptionsSubTab partial = (IndexPartialIndexOptionsSubTab) tab.stageFolder.getItem(3).getControl();
		partial.partialCheckBox.setSelection(true);
		partial.partialCheckBox.notifyListeners(SWT.Selection, null);
		// The unfinished filter is rejected, and the count of 1 means only the default _id index
		// exists, so nothing was built.
		partial.filterEditor.setText("{a: ");
		build(tab);
		dispatchUntil(() -> dialogs.contains("JSON Validation"));
		assertEquals(1, conn.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>()).size());
		partial.filterEditor.setText("{\"a\": {\"$gt\": 0}}");
		// These options are set on the model directly, so the edit tab below can show they survive
		// being loaded back.
		tab.getIndexModel().setBackground(true);
		tab.getIndexModel().setTextIndexVersion(2);
		tab.getIndexModel().setLanguageOverride("lang");

		build(tab);
		dispatchUntil(() -> "Index built successfully".equals(tab.statusLabel.getText()));
		// The name is built from the keys and their directions in order: a ascending is 1 and b
		// descending is -1.
		Document built = index(conn, "a_1_b_-1");
		assertNotNull(built);
		assertEquals(new Document("a", 1).append("b", -1), built.get("key"));
		// Read through Number because the stored value's integer type is not fixed.
		assertEquals(60L, ((Number) built.get("expireAfterSeconds")).longValue());
		assertEquals(new Document("a", new Document("$gt", 0)), built.get("partialFilterExpression"));

		// the index is loaded again and re-created with a change
		IndexCreateTab edit = session.openIndexTab(conn, "shop", "orders", "a_1_b_-1");
		IndexFieldsSubTab editFields = (IndexFieldsSubTab) edit.stageFolder.getItem(0).getControl();
		assertEquals(2, editFields.fieldTable.getItemCount());
		assertEquals("a", editFields.fieldTable.getItem(0).getText(0));
		// loading the expire and override texts must not drop the options set after them
		assertTrue(edit.getIndexModel().isBackground());
		assertEquals(2, edit.getIndexModel().getTextIndexVersion());
		editFields.sparseButton.setSelection(true);
		editFields.sparseButton.notifyListeners(SWT.Selection, null);
		// Clearing the label makes the wait below see the new success message rather than the one
		// left over from the first build.
		edit.statusLabel.setText("");
		build(edit);
		dispatchUntil(() -> "Index built successfully".equals(edit.statusLabel.getText()));
		// Re-creating goes through the Modify Index dialog, which answerDialogs accepts. There are
		// still 2 indexes: _id and the re-created one.
		assertTrue(dialogs.contains("Modify Index"));
		assertEquals(true, index(conn, "a_1_b_-1").get("sparse"));
		assertEquals(true, index(conn, "a_1_b_-1").get("background"));
		assertEquals(2, conn.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>()).size());

		// the tabs come back with the window, reconnected once through the stored connection
		// (which holds the password; here it has moved to another server)
		PersistentState saved = PersistentState.fromMap(session.getState().toMap());
		// Empties the event queue so the finished builds' updates run before the shell goes away.
		while (display.readAndDispatch()) {
			// let the queued updates of the finished builds run first
		}
		session.getShell().dispose();
		// The server restarts on a new port. The store is given a connection with the old id but
		// the new address, so the tabs can only reconnect by finding it by id. The old store items
		// come back in finally.
		server.shutdownNow();
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = MongoStandIn.start(port);
		Connection moved = Connection.fromUri("mongodb://localhost:" + port);
		moved.setId(stored.getId());
		ConnectionStore store = DefaultConnectionManager.getInstance().getStore();
		List before = store.getItems();
		store.setItems(List.of(moved));
		try {
			session = ((AppWindowComponent) saved).createAppWindow(new ParamMap("display", display));
			// not reconnected yet, a restored tab saves the connection it was restored with
			assertNotNull(findIndexTab(session.getShell()).saveState().get("connectionUri"));
			session.getShell().open();
			List<IndexCreateTab> tabs = new ArrayList<>();
			collectIndexTabs(session.getShell(), tabs);
			assertEquals(2, tabs.size());
			// Both tabs must end up connected, while the navigator holds a single connection, so
			// the tabs reconnect through one shared connection.
			dispatchUntil(() -> tabs.stream().allMatch(t -> t.getConnection() != null));
			assertEquals(1, session.getNavigator().getConnections().size());
		} finally {
			store.setItems(before);
		}
		IndexCreateTab restored = findIndexTab(session.getShell());
		assertNotNull(restored);
		IndexFieldsSubTab restoredFields = (IndexFieldsSubTab) restored.stageFolder.getItem(0).getControl();
		assertEquals("a", restoredFields.fieldTable.getItem(0).getText(0));
		assertEquals("b", restoredFields.fieldTable.getItem(1).getText(0));
		assertEquals("60", restoredFields.expireSecondsText.getText());
		assertEquals("orders", restored.getCollectionName());
		// The restored tab's item in its folder keeps the Modify title of the loaded index and
		// stays closable.
		CTabItem restoredItem = ((CTabFolder) restored.getParent()).getItem(0);
		assertEquals("Modify Index: a_1_b_-1", restoredItem.getText());
		assertTrue(restoredItem.getShowClose());
	}

	@Test
	void addWeightAddsTheWeight() {
		IndexSpec spec = new IndexSpec();
		spec.addWeight(new DocumentNode("title", FieldType.NUMBER_INT, 10));
		spec.addWeight(new DocumentNode("body", FieldType.NUMBER_INT, 5));
		// The weights document keeps insertion order, title then body, each mapped to its weight.
		assertEquals(new Document("title", 10).append("body", 5), spec.getOptions().getFieldValue("weights"));
	}

	/**
	 * Collects every IndexCreateTab but does not search inside one.
	 */
	static void collectIndexTabs(Composite parent, List<IndexCreateTab> tabs) {
		for (Control child : parent.getChildren()) {
			if (child instanceof IndexCreateTab) {
				tabs.add((IndexCreateTab) child);
			} else if (child instanceof Composite) {
				collectIndexTabs((Composite) child, tabs);
			}
		}
	}

	/**
	 * Returns the first IndexCreateTab in depth-first order, or null. A matching subtree is
	 * searched twice.
	 */
	static IndexCreateTab findIndexTab(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof IndexCreateTab) {
				return (IndexCreateTab) child;
			}
			if (child instanceof Composite && findIndexTab((Composite) child) != null) {
				return findIndexTab((Composite) child);
			}
		}
		return null;
	}
}
