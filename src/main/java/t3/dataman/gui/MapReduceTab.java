/*
 * Builds a two-column form with map and reduce editors above a result text. The run button sends
 * both function texts, as JavaScript, in a single mapReduce command with inline output, to the
 * database given at construction. The outcome is written into the result text, and each run
 * replaces the text of the one before.
 */
package t3.dataman.gui;

import java.util.List;

import org.bson.BsonJavaScript;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

import t3.utils.editor.EditorLanguage;
import t3.utils.editor.widgets.CodeEditor;

/**
 * The map-reduce tab: a map and a reduce function run on one collection with the server's mapReduce
 * command (results inline); the result documents are listed, or the server's error.
 */
public class MapReduceTab extends Composite {

  private final MongoDatabase database;
  private final String collection;
  final CodeEditor mapEditor;
  final CodeEditor reduceEditor;
  final Text results;

  public MapReduceTab(Composite parent, MongoDatabase database, String collection) {
    super(parent, SWT.NONE);
    this.database = database;
    this.collection = collection;
    // Two equal columns place the two labels, then the two editors, side by side; the button and
    // the results span both columns.
    setLayout(new GridLayout(2, true));
    new Label(this, SWT.NONE).setText("Map function:");
    new Label(this, SWT.NONE).setText("Reduce function:");
    mapEditor = editor("function () { emit(this._id, 1); }");
    reduceEditor = editor("function (key, values) { return Array.sum(values); }");
    Button run = new Button(this, SWT.PUSH);
    run.setText("Run on " + database.getName() + "." + collection);
    run.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
    run.addListener(SWT.Selection, e -> run());
    results = CollectionTabs.resultText(this);
    ((GridData) results.getLayoutData()).horizontalSpan = 2;
  }

  private CodeEditor editor(String text) {
    CodeEditor editor = new CodeEditor(this, SWT.BORDER, EditorLanguage.JAVA_JSON, 0);
    // The editors grow in width with the tab but keep a fixed height of 100, which leaves the
    // remaining height to the results.
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
    data.heightHint = 100;
    editor.setLayoutData(data);
    editor.setText(text);
    return editor;
  }

  /** Runs the command and shows its result documents, or the server's error. */
  void run() {
    try {
      Document reply = database.runCommand(new Document("mapReduce", collection)
          .append("map", new BsonJavaScript(mapEditor.getText()))
          .append("reduce", new BsonJavaScript(reduceEditor.getText()))
          .append("out", new Document("inline", 1)));
      // When the reply has no results list, the whole reply is shown as JSON instead.
      List<Document> documents = reply.getList("results", Document.class);
      results.setText(documents != null ? CollectionTabs.documentsText(documents) : reply.toJson());
    } catch (MongoException e) {
      results.setText("Error: " + e.getMessage());
    }
  }
}
