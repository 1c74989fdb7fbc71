package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.lic.LicenseManager;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.utils.connman.store.ConnectionStore;

/** The Connection Manager dialog on the stored connections, with and without a valid licence. */
class ConnectionManagerDialogTest {
	@TempDir
	Path home;
	Shell shell;
	DefaultConnectionManager manager;
	PrimaryConnectionManager window;

	@BeforeEach
	void setUp() {
		System.setProperty("dataman.home", home.toString());
		LicenseManager.clearCache();
		shell = new Shell(Display.getDefault());
		manager = new DefaultConnectionManager(new ConnectionStore());
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	static Connection mongo(String name, String host) throws Exception {
		Connection c = Connection.fromUri("mongodb://" + host + ":27017");
		c.setName(name);
		return c;
	}

	/** Opens the dialog as ConnectionManager.openWindow does, without waiting for it to close. */
	PrimaryConnectionManager open(TransferType type) {
		manager.prepareWindow(shell, type);
		window = (PrimaryConnectionManager) manager.getWindow();
		window.setBlockOnOpen(false);
		manager.repairTree();
		window.setConnectionList(manager.getConnections());
		window.open();
		return window;
	}

	AbstractConnectionNode stored(String name) {
		for (Object node : manager.getStore().getItems()) {
			if (((AbstractConnectionNode) node).getName().equals(name)) {
				return (AbstractConnectionNode) node;
			}
		}
		return null;
	}

	@Test
	void groupsFilterCloneColourMoveAndDeleteWorkOnTheStoredTree() throws Exception {
		open(TransferType.OTHER);
		manager.addGroup("Prod", null);
		AbstractConnectionNode prod = stored("Prod");
		Connection a = mongo("alpha", "a-host");
		a.setParentId(prod.getId());
		Connection b = mongo("beta", "b-host");
		manager.insertConnections(-1, a, b);
		manager.addGroup("Sub", prod.getId());
		Connection c = mongo("gamma", "c-host");
		c.setParentId(stored("Sub").getId());
		manager.insertConnection(c, -1);
		assertEquals(5, new ConnectionStore().getItems().size());

		assertTrue(window.treePanel.getTree().getHeaderVisible(), "the column headers are clicked to sort");
		Text filter = (Text) window.treePanel.getFilterText().getChildren()[0];
		filter.setText("b-host");
		assertEquals(1, window.treePanel.getTree().getItemCount());
		assertEquals("beta", window.treePanel.getTree().getItem(0).getText(0));
		filter.setText("");
		assertEquals(2, window.treePanel.getTree().getItemCount());
		ToolItem delete = toolItem(window.getShell(), "&Delete");
		assertFalse(delete.getEnabled());
		Event selectAll = new Event();
		selectAll.keyCode = 'a';
		selectAll.stateMask = SWT.MOD1;
		window.treePanel.getTree().notifyListeners(SWT.KeyDown, selectAll);
		assertTrue(delete.getEnabled(), "select-all updates the toolbar");
		window.getShell().setSize(1400, 700);
		window.getShell().layout(true, true);
		assertTrue(window.treePanel.getTree().getSize().x > 1000, "the tree fills a wider dialog");

		manager.renameConnection(prod, "Production");
		assertNotNull(stored("Production"));

		manager.cloneConnection(a.getId());
		List items = manager.getStore().getItems();
		AbstractConnectionNode copy = (AbstractConnectionNode) items.get(items.indexOf(stored("alpha")) + 1);
		assertEquals("Copy of alpha", copy.getName());
		assertEquals(prod.getId(), copy.getParentId());

		Color red = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		manager.colorBranch(prod, red);
		assertEquals(red.getRGB(), stored("gamma").getColorStore().getColor().getRGB());
		assertNull(stored("beta").getColorStore().getColor());

		manager.moveConnections(stored("Sub"), List.of(b.getId()), DropPosition.ON);
		assertEquals(stored("Sub").getId(), stored("beta").getParentId());

		Connection edited = mongo("alpha2", "a2-host");
		manager.reparent(edited, a.getId(), null);
		assertNull(stored("alpha2").getParentId());

		manager.removeConnections(new ArrayList(List.of(stored("Production"))));
		assertEquals(List.of("alpha2"), names(new ConnectionStore().getItems()));
		assertEquals(1, window.treePanel.getTree().getItemCount());
	}

	static ToolItem toolItem(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			for (ToolItem item : child instanceof ToolBar ? ((ToolBar) child).getItems() : new ToolItem[0]) {
				if (item.getText().equals(text)) {
					return item;
				}
			}
			ToolItem found = child instanceof Composite ? toolItem((Composite) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static List<String> names(List items) {
		List<String> names = new ArrayList<>();
		for (Object node : items) {
			names.add(((AbstractConnectionNode) node).getName());
		}
		return names;
	}

	@Test
	void withoutAValidLicenceOnlyThreeConnectionsAreUsable() throws Exception {
		new LicenseManager().setTrialExtended(true);
		for (int i = 1; i <= 5; i++) {
			manager.getStore().setItems(concat(manager.getStore().getItems(), mongo("c" + i, "h" + i)));
		}
		open(TransferType.OTHER);

		assertTrue(window.getLicense().isHidden());
		assertNotNull(window.licenseComposite);
		LastItemFilter line = new LastItemFilter(window);
		assertTrue(line.matches(stored("c3")));
		assertFalse(line.matches(stored("c2")));
		ConnectionColorProvider grey = new ConnectionColorProvider(window, null);
		Color proposed = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		assertEquals(proposed, grey.colorFor(stored("c3"), proposed));
		assertNull(grey.colorFor(stored("c4"), proposed));
		assertTrue(window.isActionBlocked("new-connection"));
		assertTrue(window.isConnectionActionBlocked("connect-connection", stored("c5")));
		assertFalse(window.isConnectionActionBlocked("connect-connection", stored("c1")));
	}

	@Test
	void withTheTrialNothingIsRestricted() throws Exception {
		new LicenseManager();
		for (int i = 1; i <= 5; i++) {
			manager.getStore().setItems(concat(manager.getStore().getItems(), mongo("c" + i, "h" + i)));
		}
		open(TransferType.OTHER);

		assertFalse(window.getLicense().isHidden());
		assertNull(window.licenseComposite);
		assertFalse(new LastItemFilter(window).matches(stored("c3")));
		assertFalse(window.isActionBlocked("new-connection"));
		assertFalse(window.isConnectionActionBlocked("connect-connection", stored("c5")));
	}

	@Test
	void aTransferWindowListsSqlConnectionsAndMarksUnsupportedTypes() throws Exception {
		ConnectionConfig db2 = new ConnectionConfig();
		db2.setName("db2");
		db2.setSqlFormat(SqlFormat.DB2);
		ConnectionConfig pg = new ConnectionConfig();
		pg.setName("pg");
		manager.getStore().setItems(List.of(mongo("m", "h"), db2, pg));
		open(TransferType.MIGRATION_TO_SQL);

		assertEquals(List.of("db2", "pg"), names(manager.getConnections()));
		assertTrue(window.getLicense().isRestricted(db2));
		assertFalse(window.getLicense().isRestricted(pg));
		assertTrue(window.isConnectionActionBlocked("connect-connection", db2));
	}

	@Test
	void aGroupDroppedAfterAnExpandedGroupBecomesItsChildOnlyUnderAFreeName() throws Exception {
		open(TransferType.OTHER);
		manager.addGroup("A", null);
		manager.addGroup("B", stored("A").getId());
		manager.addGroup("B", null);
		AbstractConnectionNode a = window.treePanel.connectionsByKey.get(stored("A").getId());
		window.treePanel.treeViewer.setExpandedState(a, true);
		TreeItem item = window.treePanel.getTree().getItem(0);
		assertEquals(a, item.getData());

		Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		Event e = (Event) dndEvent.newInstance();
		e.widget = item.getParent();
		DropTargetEvent drop = DropTargetEvent.class.getConstructor(dndEvent.getDeclaringClass()).newInstance(e);
		Point after = item.getParent().toDisplay(1, item.getBounds().y + item.getBounds().height - 2);
		drop.item = item;
		drop.x = after.x;
		drop.y = after.y;
		drop.data = ((AbstractConnectionNode) manager.getStore().getItems().get(2)).getId().toString();
		ImportExportTest.answer("Rename Connection Group");
		new ConnectionDropTarget(window, window.treePanel.treeViewer).drop(drop);
		assertNull(((AbstractConnectionNode) manager.getStore().getItems().get(2)).getParentId(), "A already holds a B");

		// a filter hit whose parent has a parent that is not listed is left out, and the filter ends
		Connection c = mongo("gamma", "c-host");
		Connection orphan = mongo("orphan", "o-host");
		orphan.setParentId(UUID.randomUUID());
		c.setParentId(orphan.getId());
		window.treePanel.setConnections(List.of(orphan, c));
		((Text) window.treePanel.getFilterText().getChildren()[0]).setText("gamma");
		assertEquals(0, window.treePanel.getTree().getItemCount());

		assertTrue((new ConnectionTree(shell, true, false).tree.getStyle() & SWT.CHECK) != 0, "checkBoxes adds check boxes");
	}

	static List concat(List items, Object node) {
		items.add(node);
		return items;
	}
}
