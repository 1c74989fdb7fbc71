package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Arrays;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection;
import app.utils.connman.ServerConnection;
import de.bwaldvogel.mongo.MongoServer;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.sqlnosql.connection.SqlServerConnection;
import t3.stubs.MongoStandIn;
import t3.utils.connman.errors.ConnectionException;

/** The toolbar opens each tab for the navigator's selection. */
class CollectionTabsTest {

  @TempDir
  Path home;

  MongoServer server;
  ServerConnection mongo;
  AppSession session;

  @BeforeEach
  void openWindow() throws Exception {
    // Set before the window opens, so the session sees the per-test temporary directory as its
    // home.
    System.setProperty("dataman.home", home.toString());
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    server = MongoStandIn.start(port);
    mongo = ServerConnection.open(Connection.fromUri("mongodb://localhost:" + port));
    // Holds two pens (qty 2 and 1.5) and one ink, which alone has note and tags. The aggregation,
    // map-reduce and schema assertions below count on exactly these values.
    mongo.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(
        new Document("_id", 1).append("item", "pen").append("qty", 2),
        new Document("_id", 2).append("item", "ink").append("qty", 5).append("note", "x")
            .append("tags", Arrays.asList("a")),
        new Document("_id", 3).append("item", "pen").append("qty", 1.5)));
    session = AppLauncher.openMainWindow(Display.getDefault());
    session.getNavigator().addConnection(mongo);
  }

  @AfterEach
  void closeWindow() {
    session.getShell().dispose();
    server.shutdownNow();
  }

  void selectOrders() {
    // Expanding first makes the tree create the items for connection, database and collection.
    // setSelection is given a freshly built CollectionNode, so it can only find the tree item if
    // that node compares equal to the one in the tree.
    session.getNavigator().viewer.expandAll();
    session.getNavigator().viewer.setSelection(new StructuredSelection(
        new Navigator.CollectionNode(new Navigator.DatabaseNode(mongo, "shop"), "orders")), true);
  }

  /** Clicks the toolbar button and gives the content of the tab it opened. */
  Control click(String button) {
    // Every item with a matching text is fired. The folder's selected tab is then taken to be the
    // tab that click opened.
    for (ToolItem item : session.toolBar.getItems()) {
      if (item.getText().equals(button)) {
        item.notifyListeners(SWT.Selection, new Event());
      }
    }
    return session.tabManager.getTabFolder().getSelection().getControl();
  }

  @Test
  void navigatorMenuOffersTransformAndAddIndexOnACollection() {
    selectOrders();
    Menu menu = session.getNavigator().getTree().getMenu();
    // The Show event is sent twice, and the assertion then expects exactly two items. A menu that
    // appended its entries on every show would hold four.
    menu.notifyListeners(SWT.Show, new Event());
    menu.notifyListeners(SWT.Show, new Event());

    assertEquals(Arrays.asList("Transform...", "Add Index..."),
        Arrays.stream(menu.getItems()).map(MenuItem::getText).collect(java.util.stream.Collectors.toList()));
    assertTrue(menu.getItem(0).getEnabled());
  }

  @Test
  void withoutASelectionEachTabSaysWhatToSelect() {
    // With an empty selection, each of the four tabs shows a Label rather than its editor, which
    // is why the cast to Label works. Once a Mongo collection is selected, the SQL tab still shows
    // a label, now asking for an SQL connection.
    session.getNavigator().viewer.setSelection(StructuredSelection.EMPTY);
    for (String button : new String[] {"Aggregate", "SQL", "Map-Reduce", "Schema"}) {
      Control content = click(button);
      assertTrue(((Label) content).getText().startsWith("Select a"), button);
    }
    selectOrders();
    assertTrue(((Label) click("SQL")).getText().contains("SQL connection"));
  }

  @Test
  void aggregationShowsThePipelineResultOrItsFault() {
    selectOrders();
    AggregationTab tab = (AggregationTab) click("Aggregate");
    assertEquals("Aggregation: shop.orders", session.tabManager.getTabFolder().getSelection().getText());

    // $match on item pen keeps _id 1 and _id 3, and $sort puts them in _id order. The results text
    // is a count line followed by one JSON line per document.
    tab.pipelineEditor.setText("[{\"$match\": {\"item\": \"pen\"}}, {\"$sort\": {\"_id\": 1}}]");
    tab.run();
    assertEquals("2 documents\n{\"_id\": 1, \"item\": \"pen\", \"qty\": 2}\n{\"_id\": 3, \"item\": \"pen\", \"qty\": 1.5}",
        tab.results.getText());

    // Unquoted keys and single quotes are accepted here. Grouping by item gives ink with n 1 and
    // pen with n 2, sorted by _id.
    tab.pipelineEditor.setText("[\n {$group: {_id: '$item', n: {$sum: 1}}},\n {$sort: {_id: 1}}\n]");
    tab.run();
    assertEquals("2 documents\n{\"_id\": \"ink\", \"n\": 1}\n{\"_id\": \"pen\", \"n\": 2}", tab.results.getText());

    // The value after "item" is missing on the second line of the text. The message has to name
    // that line.
    tab.pipelineEditor.setText("[\n {\"$match\": {\"item\": }}\n]");
    tab.run();
    assertTrue(tab.results.getText().startsWith("Bad pipeline: ") && tab.results.getText().contains("line 2"),
        tab.results.getText());

    // This pipeline parses, but the unknown stage is rejected when run, so the text begins with
    // "Error: " rather than "Bad pipeline: ".
    tab.pipelineEditor.setText("[{\"$nosuchstage\": {}}]");
    tab.run();
    assertTrue(tab.results.getText().startsWith("Error: "), tab.results.getText());
  }

  @Test
  void mapReduceShowsTheResultsPerKeyOrTheScriptsError() {
    selectOrders();
    MapReduceTab tab = (MapReduceTab) click("Map-Reduce");

    // The map emits qty under each item. ink gets [5] and sums to 5, while pen gets [2, 1.5] and
    // sums to 3.5.
    tab.mapEditor.setText("function() { emit(this.item, this.qty); }");
    tab.reduceEditor.setText("function(k, v) { return Array.sum(v); }");
    tab.run();
    assertEquals("2 documents\n{\"_id\": \"ink\", \"value\": 5}\n{\"_id\": \"pen\", \"value\": 3.5}",
        tab.results.getText());

    // The map function is no longer valid script, and that error must show up as "Error: ".
    tab.mapEditor.setText("function() { emit(this.item, ; }");
    tab.run();
    assertTrue(tab.results.getText().startsWith("Error: "), tab.results.getText());
  }

  @Test
  void schemaListsTheFieldsOfTheSample() {
    selectOrders();
    SchemaTab tab = (SchemaTab) click("Schema");

    // Rows follow the order in which fields first appear: _id, item, qty, note, tags. note occurs
    // in 1 of 3 documents, so 33.3 % is shown as 33.
    assertEquals(5, tab.table.getItemCount());
    assertEquals(Arrays.asList("tags", "Array"), Arrays.asList(tab.table.getItem(4).getText(0),
        tab.table.getItem(4).getText(1)));
    assertEquals(Arrays.asList("qty", "Int32", "3 of 3 (100 %)"), Arrays.asList(tab.table.getItem(2).getText(0),
        tab.table.getItem(2).getText(1), tab.table.getItem(2).getText(2)));
    assertEquals("note", tab.table.getItem(3).getText(0));
    assertEquals("1 of 3 (33 %)", tab.table.getItem(3).getText(2));

    // A fourth document carrying note makes it present in 2 of 4 documents, which is 50 % once
    // scan reads the collection again.
    mongo.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 4).append("note", 7));
    tab.scan();
    assertEquals("2 of 4 (50 %)", tab.table.getItem(3).getText(2));
  }

  @Test
  void sqlQueryShowsRowsChangesAndErrors() throws Exception {
    ConnectionConfig config = new ConnectionConfig();
    config.setName("pg");
    config.setSqlFormat(SqlFormat.POSTGRE);
    config.addServer("127.0.0.1", 5432);
    config.setNotes("postgres");
    config.setDatabase("postgres");
    config.setPassword("postgres".toCharArray(), true);
    SqlServerConnection sql;
    // Opening fails with ConnectionException when no server answers. Assumptions.abort then
    // reports the test as skipped rather than failed.
    try {
      sql = SqlServerConnection.open(config);
    } catch (ConnectionException e) {
      Assumptions.abort("No PostgreSQL server answers on 127.0.0.1:5432 (user/password postgres): " + e.getMessage());
      return;
    }
    session.getNavigator().addConnection(sql);
    try (Statement statement = sql.getSqlConnection().createStatement()) {
      // Dropping first means a table left behind by an earlier run does not make CREATE TABLE
      // fail.
      statement.execute("DROP TABLE IF EXISTS coltabs_items");
      statement.execute("CREATE TABLE coltabs_items (id int, name text)");
      statement.execute("INSERT INTO coltabs_items VALUES (1, 'pen'), (2, 'ink'), (3, 'pad')");
      SqlQueryTab tab = (SqlQueryTab) click("SQL");

      // Only ids 2 and 3 pass the filter, in id order. Row 0 is ink, row 1 is pad with tens 3 × 10
      // = 30, and column 1 takes the alias as its title.
      tab.sqlText.setText("SELECT name, id * 10 AS tens FROM coltabs_items WHERE id > 1 ORDER BY id");
      tab.run();
      assertEquals("2 rows", tab.status.getText());
      assertEquals("tens", tab.table.getColumn(1).getText());
      assertEquals("ink", tab.table.getItem(0).getText(0));
      assertEquals("30", tab.table.getItem(1).getText(1));

      // Ids 1 and 2 match. An update returns no result set, so the status gives the change count
      // and the table is left with no columns.
      tab.sqlText.setText("UPDATE coltabs_items SET name = 'x' WHERE id < 3");
      tab.run();
      assertEquals("2 rows changed", tab.status.getText());
      assertEquals(0, tab.table.getColumnCount());

      tab.sqlText.setText("SELEC nothing");
      tab.run();
      assertTrue(tab.status.getText().startsWith("Error: ") && tab.status.getText().contains("syntax"),
          tab.status.getText());
      // This drop only runs when every assertion above passed. A failure leaves the table in
      // place, which the DROP IF EXISTS handles on the next run.
      statement.execute("DROP TABLE coltabs_items");
    }
  }
}
