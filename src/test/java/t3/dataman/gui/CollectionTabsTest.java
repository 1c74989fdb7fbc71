package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import t3.stubs.MongoStandIn;

class CollectionTabsTest {

  /** The PostgreSQL server that .ci/run starts, with this role and database. */
  static final String PG_URL = "jdbc:postgresql://localhost:5432/dataman_test";

  static MongoServer server;
  static MongoClient client;
  static MongoDatabase database;
  Shell shell;

  @BeforeAll
  static void startServer() throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    server = MongoStandIn.start(port);
    client = MongoClients.create("mongodb://localhost:" + port);
    database = client.getDatabase("shop");
    database.getCollection("orders").insertMany(Arrays.asList(
        new Document("_id", 1).append("item", "pen").append("qty", 2),
        new Document("_id", 2).append("item", "ink").append("qty", 5),
        new Document("_id", 3).append("item", "pen").append("qty", 1)));
  }

  @AfterAll
  static void stopServer() {
    client.close();
    server.shutdownNow();
  }

  @BeforeEach
  void openShell() {
    shell = new Shell(Display.getDefault());
  }

  @AfterEach
  void closeShell() {
    shell.dispose();
  }

  @Test
  void aggregationShowsThePipelineResultOrItsFault() {
    AggregationTab tab = new AggregationTab(shell, database.getCollection("orders"));

    tab.pipelineEditor.setText("[{\"$match\": {\"item\": \"pen\"}}, {\"$sort\": {\"_id\": 1}}]");
    tab.run();
    assertEquals("2 documents\n{\"_id\": 1, \"item\": \"pen\", \"qty\": 2}\n{\"_id\": 3, \"item\": \"pen\", \"qty\": 1}",
        tab.results.getText());

    tab.pipelineEditor.setText("[\n {$group: {_id: '$item', total: {$sum: '$qty'}}},\n {$sort: {_id: 1}}\n]");
    tab.run();
    assertEquals("2 documents\n{\"_id\": \"ink\", \"total\": 5}\n{\"_id\": \"pen\", \"total\": 3}",
        tab.results.getText());

    tab.pipelineEditor.setText("[\n {\"$match\": {\"item\": }}\n]");
    tab.run();
    assertTrue(tab.results.getText().startsWith("Bad pipeline: "), tab.results.getText());
    assertTrue(tab.results.getText().contains("line 2"), tab.results.getText());

    tab.pipelineEditor.setText("[{\"$nosuchstage\": {}}]");
    tab.run();
    assertTrue(tab.results.getText().startsWith("Error: "), tab.results.getText());
  }

  @Test
  void mapReduceShowsTheServersErrorWhereItHasNone() {
    MapReduceTab tab = new MapReduceTab(shell, database, "orders");

    tab.run();

    assertTrue(tab.results.getText().startsWith("Error: ") && tab.results.getText().contains("mapReduce"),
        tab.results.getText());
  }

  @Test
  void sqlQueryShowsRowsChangesAndErrors() throws SQLException {
    Connection connection;
    try {
      connection = DriverManager.getConnection(PG_URL, "dataman", "dataman");
    } catch (SQLException e) {
      Assumptions.abort("No PostgreSQL server answers at " + PG_URL + " (role dataman): " + e.getMessage());
      return;
    }
    try (Statement statement = connection.createStatement()) {
      statement.execute("DROP TABLE IF EXISTS coltabs_items");
      statement.execute("CREATE TABLE coltabs_items (id int, name text)");
      statement.execute("INSERT INTO coltabs_items VALUES (1, 'pen'), (2, 'ink'), (3, 'pad')");
      SqlQueryTab tab = new SqlQueryTab(shell, connection);

      tab.sqlText.setText("SELECT name, id * 10 AS tens FROM coltabs_items WHERE id > 1 ORDER BY id");
      tab.run();
      assertEquals("2 rows", tab.status.getText());
      assertEquals("tens", tab.table.getColumn(1).getText());
      assertEquals("ink", tab.table.getItem(0).getText(0));
      assertEquals("30", tab.table.getItem(1).getText(1));

      tab.sqlText.setText("UPDATE coltabs_items SET name = 'x' WHERE id < 3");
      tab.run();
      assertEquals("2 rows changed", tab.status.getText());
      assertEquals(0, tab.table.getColumnCount());

      tab.sqlText.setText("SELEC nothing");
      tab.run();
      assertTrue(tab.status.getText().startsWith("Error: ") && tab.status.getText().contains("syntax"),
          tab.status.getText());
      statement.execute("DROP TABLE coltabs_items");
    } finally {
      connection.close();
    }
  }
}
