package t3.dataman.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCollection;

import app.utils.connman.ConnectionWindowHandle;
import t3.dataman.gui.Navigator.CollectionNode;
import t3.sqlnosql.connection.SqlServerConnection;
import t3.utils.convert.DocumentValues;
import t3.utils.convert.json.reader.JsonDocumentParser;
import t3.utils.document.ArrayNode;
import t3.utils.document.DocumentNode;
import t3.utils.errors.JsonParseException;
import t3.utils.ui.tabs.ContentTab;
import t3.utils.ui.tabs.ContentTabFolder;

/**
 * What the collection tabs (aggregation, SQL query, map-reduce, schema) share: opening a closable tab,
 * or one that says what to select, the read-only result text, and reading a JSON array of documents.
 */
final class CollectionTabs {

  private CollectionTabs() {
  }

  static void openAggregation(TabManager tabs, ContentTabFolder folder, Navigator navigator) {
    CollectionNode c = navigator.getSelectedCollection();
    open(tabs, folder, "Aggregation" + title(c), c == null ? null : p -> new AggregationTab(p, collection(c)),
        "Select a collection in the navigator to run an aggregation pipeline on it.");
  }

  static void openMapReduce(TabManager tabs, ContentTabFolder folder, Navigator navigator) {
    CollectionNode c = navigator.getSelectedCollection();
    open(tabs, folder, "Map-Reduce" + title(c), c == null ? null
        : p -> new MapReduceTab(p, c.getConnection().getDatabase(c.getDatabaseName()), c.getCollectionName()),
        "Select a collection in the navigator to run map-reduce on it.");
  }

  static void openSchema(TabManager tabs, ContentTabFolder folder, Navigator navigator) {
    CollectionNode c = navigator.getSelectedCollection();
    open(tabs, folder, "Schema" + title(c), c == null ? null : p -> new SchemaTab(p, collection(c)),
        "Select a collection in the navigator to see its schema.");
  }

  static void openSqlQuery(TabManager tabs, ContentTabFolder folder, Navigator navigator) {
    ConnectionWindowHandle h = navigator.getSelectedConnection();
    SqlServerConnection sql = h instanceof SqlServerConnection && !h.isClosed() ? (SqlServerConnection) h : null;
    open(tabs, folder, "SQL" + (sql == null ? "" : ": " + sql), sql == null ? null
        : p -> new SqlQueryTab(p, sql.getSqlConnection()), "Select an open SQL connection in the navigator to query it.");
  }

  private static String title(CollectionNode c) {
    return c == null ? "" : ": " + c.getDatabaseName() + "." + c.getCollectionName();
  }

  private static MongoCollection<Document> collection(CollectionNode c) {
    return c.getConnection().getDatabase(c.getDatabaseName()).getCollection(c.getCollectionName());
  }

  /** Opens a closable tab with the content made by content, or, when content is null, the missing text. */
  static ContentTab open(TabManager tabManager, ContentTabFolder folder, String title,
      Function<Composite, Control> content, String missing) {
    ContentTab tab = tabManager.createTab(folder, false);
    tab.setShowClose(true);
    tab.setText(title);
    if (content != null) {
      tab.setControl(content.apply(folder));
    } else {
      Label label = new Label(folder, SWT.WRAP);
      label.setText(missing);
      tab.setControl(label);
    }
    tabManager.showTab(tab);
    return tab;
  }

  /** A read-only multi-line text that fills the rest of the parent's grid. */
  static Text resultText(Composite parent) {
    Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return text;
  }

  /** The number of documents, then each document as JSON on its own line. */
  static String documentsText(Iterable<Document> documents) {
    StringBuilder lines = new StringBuilder();
    int count = 0;
    for (Document document : documents) {
      lines.append('\n').append(document.toJson());
      count++;
    }
    return count + (count == 1 ? " document" : " documents") + lines;
  }

  /** Reads a JSON array of documents; the fault's line is counted in the given text. */
  static List<Document> parseDocuments(String json) throws JsonParseException {
    ArrayNode array;
    try {
      DocumentNode node = new JsonDocumentParser().parse("{\"a\":\n" + json + "\n}", true).getChild("a");
      if (!(node instanceof ArrayNode)) {
        throw new JsonParseException("Expected an array of documents", 0, 1, 1);
      }
      array = (ArrayNode) node;
    } catch (JsonParseException e) {
      throw new JsonParseException(e.getMessage(), Math.max(e.getOffset() - 6, 0), Math.max(e.getLine() - 1, 1),
          e.getColumn());
    }
    List<Document> documents = new ArrayList<>();
    for (Object element : DocumentValues.arrayValue(array)) {
      if (!(element instanceof Document)) {
        throw new JsonParseException("Element " + (documents.size() + 1) + " is not a document", 0, 1, 1);
      }
      documents.add((Document) element);
    }
    return documents;
  }

  /** The message of a fault in JSON text, with its place. */
  static String describe(JsonParseException e) {
    return e.getMessage() + " (line " + e.getLine() + ", column " + e.getColumn() + ")";
  }
}
