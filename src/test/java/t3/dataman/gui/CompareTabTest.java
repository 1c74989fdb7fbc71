package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection;
import app.utils.connman.ServerConnection;
import compare.config.ComparisonConfig;
import de.bwaldvogel.mongo.MongoServer;
import t3.compare.core.ComparisonEditor;
import t3.compare.engine.CompareFixtures;
import t3.stubs.MongoStandIn;
import t3.utils.operations.Operation;

/** Compare on the toolbar, its result tab, the export of differences and the tab after a restart. */
class CompareTabTest {

  @TempDir
  Path home;

  Display display = Display.getDefault();
  /**
   * Set from inside a queued dialog runnable, either when its work throws or when no dialog with
   * the expected title is showing. It stays null when all went well.
   */
  Throwable failure;

  @Test
  void compareFromTheToolbarReportsExportsAndComesBackAfterRestart() throws Exception {
    // Set before the window opens, so both windows in this test share the same temporary home.
    System.setProperty("dataman.home", home.toString());
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    MongoServer server = MongoStandIn.start(port);
    AppSession session = AppLauncher.openMainWindow(display);
    try {
      Connection connection = Connection.fromUri("mongodb://localhost:" + port);
      connection.setName("local");
      ServerConnection open = ServerConnection.open(connection);
      CompareFixtures.fill(open.getDatabase("db"));
      session.getNavigator().addConnection(open);
      session.getNavigator().viewer.expandAll();
      session.getNavigator().viewer.setSelection(new StructuredSelection(
          new Navigator.CollectionNode(new Navigator.DatabaseNode(open, "db"), "src")));

      // the source comes from the navigator's selection, the target is chosen in the dialog
      inDialog("Compare collections", shell -> {
        // Combos are found depth-first in widget order. By the test's use, index 2 is the source
        // collection, 3 the target connection, 4 the target database and 5 the target collection.
        List<Combo> combos = all(shell, Combo.class);
        assertEquals("src", combos.get(2).getText());
        combos.get(4).setText("db");
        combos.get(5).setText("tgt");
        combos.get(3).notifyListeners(SWT.Selection, new Event()); // choosing the connection keeps the database
        assertEquals("db", combos.get(4).getText());
        press(shell, "OK");
      });
      // Firing Compare opens the dialog, and the work queued just above then runs inside it and
      // presses OK.
      for (ToolItem item : session.toolBar.getItems()) {
        if ("Compare".equals(item.getText())) {
          item.notifyListeners(SWT.Selection, new Event());
        }
      }
      assertNull(failure);
      CTabItem tab = tab(session, "db.src→db.tgt");
      ComparisonEditor editor = (ComparisonEditor) tab.getControl();
      // The report stays null until the comparison finishes in the background.
      dispatchUntil(() -> editor.getReport() != null);
      assertNotNull(editor.getReport());
      assertSame(tab, tab.getParent().getSelection()); // the result tab stays in front of the operations tab
      // The fixtures give 5 matched documents, 2 only in the source and 2 only in the target,
      // which is 9 processed in the report line.
      assertEquals(List.of(5L, 2L, 2L), List.of(editor.getReport().getMatchCount(),
          editor.getReport().getSourceCount(), editor.getReport().getTargetCount()));
      // the report in the tab
      String report = all(editor, Text.class).get(0).getText();
      assertTrue(report.startsWith("Source only: 2    Target only: 2    Matched: 5    Different: 3    Processed: 9 of 9"),
          report);
      assertTrue(report.contains("Started ") && report.contains("Ended "), report);

      // to a file in the MySQL preset (tab, no quote, LF), then to the clipboard in the default format
      Path file = home.resolve("d.csv");
      // Queued before the button press below. File picks a file as the destination, and choosing
      // the preset also needs the Selection event so its listener applies the preset.
      inDialog("Export differences", shell -> {
        press(shell, "File");
        all(shell, Text.class).get(0).setText(file.toString());
        Combo preset = all(shell, Combo.class).get(0);
        preset.select(preset.indexOf("MySQL"));
        preset.notifyListeners(SWT.Selection, new Event());
        press(shell, "Export");
      });
      press(editor, "Export differences...");
      assertNull(failure);
      // the export to a file is an operation with its file (what Reveal opens) and its messages
      Operation export = session.getOperationManager().getOperations().stream()
          .filter(op -> op.getName().equals("Export differences of db.src→db.tgt")).findFirst().get();
      // The file export runs as an Operation, so the test waits for it to finish before reading
      // the file.
      dispatchUntil(export::isFinished);
      assertEquals(Operation.State.DONE, export.getState());
      assertEquals(file.toFile(), export.getFile());
      // 7 rows is 2 source-only, plus 2 target-only, plus 3 different documents. Matched documents
      // without differences are not written.
      assertEquals(List.of("Wrote 7 rows to " + file), export.getStatusLog());
      List<String> lines = Files.readAllLines(file);
      assertTrue(lines.get(0).startsWith("_id\tstatus\tname (source)\tname (target)\t"), lines.toString());
      // The row for _id 2 holds differing name values. The trailing empty fields are columns that
      // this document has no values for.
      assertTrue(lines.contains("2\tdifferent\tchanged\tCHANGED\t\t\t\t"), lines.toString());
      // Only Export is pressed, so the destination and format are left at their defaults. That is
      // the clipboard, with commas and CRLF line ends, as the assertion below reads.
      inDialog("Export differences", shell -> press(shell, "Export"));
      press(editor, "Export differences...");
      assertNull(failure);
      // A Clipboard holds a native resource, so it is disposed as soon as its text has been read.
      Clipboard clipboard = new Clipboard(display);
      String text = (String) clipboard.getContents(TextTransfer.getInstance());
      clipboard.dispose();
      assertTrue(text.startsWith("_id,status,name (source),name (target)") && text.contains("\r\n2,different,changed,CHANGED,"),
          text);

      // the tab's settings come back after a restart
      ComparisonConfig config = editor.getConfig();
      // Closing the shell and opening a new window restores the tab by its title. Its config must
      // match the old one both by equals and as a map.
      session.getShell().close();
      session = AppLauncher.openMainWindow(display);
      ComparisonEditor restored = (ComparisonEditor) tab(session, "db.src→db.tgt").getControl();
      assertEquals(config, restored.getConfig());
      assertEquals(config.toMap(), restored.getConfig().toMap());
    } finally {
      session.getShell().dispose();
      server.shutdownNow();
    }
  }

  /** Works the dialog with the given title once it is open. */
  void inDialog(String title, Consumer<Shell> work) {
    // Runs later on the UI thread and works on the first visible shell whose title matches. If no
    // such shell is showing at that point, it only records a failure.
    display.asyncExec(() -> {
      for (Shell shell : display.getShells()) {
        if (title.equals(shell.getText()) && shell.isVisible()) {
          try {
            work.accept(shell);
          } catch (RuntimeException | Error ex) {
            failure = ex;
            // Closing the dialog lets the click that opened it return, so the test can go on and
            // report the stored failure.
            shell.close();
          }
          return;
        }
      }
      failure = new AssertionError("no dialog " + title);
    });
  }

  /**
   * Finds a tab by its exact title and throws AssertionError when there is none.
   */
  static CTabItem tab(AppSession session, String text) {
    for (CTabItem item : session.tabManager.getTabFolder().getItems()) {
      if (text.equals(item.getText())) {
        return item;
      }
    }
    throw new AssertionError("no tab " + text);
  }

  /** Runs the UI's events until done holds, 20 s at most. */
  void dispatchUntil(BooleanSupplier done) throws InterruptedException {
    // The loop ends at the deadline without failing, so a timeout shows up in the assertion that
    // follows. readAndDispatch returns false when no event was waiting, and the short sleep keeps
    // the loop from spinning.
    long end = System.currentTimeMillis() + 20_000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        Thread.sleep(10);
      }
    }
  }

  static void press(Composite parent, String text) {
    for (Button button : all(parent, Button.class)) {
      if (text.equals(button.getText())) {
        // The selection is set before the event is sent, so radio and check buttons such as File
        // read as chosen when their listeners run.
        button.setSelection(true);
        button.notifyListeners(SWT.Selection, new Event());
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }

  /**
   * Depth-first in child order, so the indices callers use follow the layout. A Composite of the
   * wanted type is both added and searched inside.
   */
  static <T> List<T> all(Composite parent, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Control child : parent.getChildren()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Composite) {
        found.addAll(all((Composite) child, type));
      }
    }
    return found;
  }
}
