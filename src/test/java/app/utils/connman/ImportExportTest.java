package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.lic.LicenseManager;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.utils.ClipboardHelper;
import t3.utils.connman.store.ConnectionStore;

/** Import, export, To URI and the connection string found on the clipboard. */
class ImportExportTest {
	@TempDir
	Path home;
	Shell shell;
	DefaultConnectionManager manager;
	PrimaryConnectionManager window;
	ConnectionConfig pg;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty("dataman.home", home.toString());
		LicenseManager.clearCache();
		shell = new Shell(Display.getDefault());
		manager = new DefaultConnectionManager(new ConnectionStore());
		manager.prepareWindow(shell, TransferType.OTHER);
		manager.addGroup("G", null);
		pg = (ConnectionConfig) manager.parseUrl("jdbc:postgresql://ann:pw@db-host:5432").getKey();
		pg.setName("pg");
		pg.setParentId(manager.getStore().getItems().isEmpty() ? null : ((AbstractConnectionNode) manager.getStore().getItems().get(0)).getId());
		Connection mongo = Connection.fromUri("mongodb://bob:secret@m-host:27017");
		mongo.setName("mongo");
		manager.getStore().setItems(ConnectionManagerDialogTest.concat(ConnectionManagerDialogTest.concat(manager.getStore().getItems(), pg), mongo));
		window = (PrimaryConnectionManager) manager.getWindow();
		window.setBlockOnOpen(false);
		window.setConnectionList(manager.getConnections());
		window.open();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!Display.getDefault().readAndDispatch()) {
				Display.getDefault().sleep();
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Presses the default button of the next message box with this title. */
	static void answer(String title) {
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (title.equals(s.getText()) && s.getDefaultButton() != null) {
						s.getDefaultButton().notifyListeners(SWT.Selection, null);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	static Button button(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			Button found = child instanceof Composite ? button((Composite) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	String export(boolean passwords, boolean groups) {
		ClipboardHelper.copyText("-");
		ExportConnectionsDialog dialog = new ExportConnectionsDialog(shell, manager);
		dialog.addConnections(List.of(pg, manager.findConnection(((AbstractConnectionNode) manager.getStore().getItems().get(2)).getId())));
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals(2, ((Table) dialog.connectionTable.getControl()).getItemCount());
		button(dialog.getShell(), "Include &passwords").setSelection(passwords);
		button(dialog.getShell(), "Include &groups").setSelection(groups);
		answer("Export to Clipboard");
		dialog.exportToClipboard();
		waitFor(() -> dialog.getShell() == null);
		return ClipboardHelper.getText();
	}

	@Test
	void exportGoesToTheClipboardWithOrWithoutPasswords() {
		String withPasswords = export(true, false);
		assertTrue(withPasswords.contains("// pg\njdbc:postgresql://ann:pw@db-host:5432"), withPasswords);
		assertTrue(withPasswords.contains("// mongo\nmongodb://bob:secret@m-host:27017"), withPasswords);
		String without = export(false, false);
		assertFalse(without.contains("pw@") || without.contains("secret"), without);
	}

	@Test
	void importReadsTheClipboardAndAFileIntoTheChosenGroupWithTheirGroupPaths() {
		String text = export(false, true);
		manager.addGroup("Target", null);
		AbstractConnectionNode target = manager.findConnection(((AbstractConnectionNode) manager.getStore().getItems().get(3)).getId());
		ImportDialog dialog = new ImportDialog(shell, manager, target);
		dialog.setBlockOnOpen(false);
		dialog.open();
		ClipboardHelper.copyText(text);
		dialog.importFromClipboard();
		dialog.importConnections("more.uri", "// other\nmongodb://o-host:27017");
		assertEquals(3, dialog.connectionTable.getTable().getItemCount());
		dialog.connectionTable.getTable().getColumn(1).notifyListeners(SWT.Selection, null);
		dialog.connectionTable.getTable().getColumn(1).notifyListeners(SWT.Selection, null);
		for (org.eclipse.swt.widgets.TableItem item : dialog.connectionTable.getTable().getItems()) {
			item.setChecked(!"other".equals(item.getText(1)));
		}
		dialog.importChecked();

		List items = manager.getStore().getItems();
		AbstractConnectionNode pgImported = find(items, "pg - imported on");
		AbstractConnectionNode group = manager.findConnection(pgImported.getParentId());
		assertEquals("G", group.getName());
		assertEquals(target.getId(), group.getParentId());
		assertEquals(target.getId(), find(items, "mongo - imported on").getParentId());
		assertTrue(find(items, "other - imported on") == null);
	}

	@Test
	void aMongoConnectionCarriesItsGroupsThroughExportAndImport() throws Exception {
		AbstractConnectionNode mongo = find(manager.getStore().getItems(), "mongo");
		mongo.setParentId(pg.getParentId());
		String uri = manager.toUrl(mongo, false, true, false);
		assertEquals("mongodb://bob@m-host:27017/?3t.group=G", uri);
		Pair parsed = manager.parseUrl(uri);
		assertEquals(List.of("G"), parsed.getValue());
		assertEquals("mongodb://bob@m-host:27017", ((Connection) parsed.getKey()).toUri(false));
	}

	static AbstractConnectionNode find(List items, String prefix) {
		for (Object node : items) {
			if (((AbstractConnectionNode) node).getName().startsWith(prefix)) {
				return (AbstractConnectionNode) node;
			}
		}
		return null;
	}

	@Test
	void toUriShowsOneConnectionWithThePasswordWhenAsked() {
		UriExportDialog dialog = new UriExportDialog(shell);
		dialog.setConnection(pg);
		dialog.setManager(manager);
		dialog.setTitleText("Export URI");
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertTrue(dialog.uriText.getText().startsWith("jdbc:postgresql://ann@db-host:5432"), dialog.uriText.getText());
		dialog.passwordButton.setSelection(true);
		dialog.refresh();
		assertTrue(dialog.uriText.getText().startsWith("jdbc:postgresql://ann:pw@db-host:5432"));
		dialog.close();
	}

	@Test
	void aConnectionStringOnTheClipboardIsOfferedWhenTheManagerIsActivated() {
		ClipboardHelper.copyText("mongodb://detected-host:27017");
		answer("New connection was detected");
		new ClipboardImportShellListener(window, window.getShell()).shellActivated(null);
		waitFor(() -> find(manager.getStore().getItems(), "detected-host:27017") != null);
		assertNotNull(window.treePanel.connectionsByKey.get(find(manager.getStore().getItems(), "detected-host").getId()));
	}
}
