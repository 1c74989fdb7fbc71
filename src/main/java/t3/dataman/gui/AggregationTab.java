/*
 * Lets the user type an aggregation pipeline as JSON text and run it on the collection given at
 * construction. Pressing Run parses the editor text into stages, passes them to the collection's
 * aggregate call, and writes the formatted documents or an error message into the result area.
 */
package t3.dataman.gui;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;

import t3.utils.editor.EditorLanguage;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.errors.JsonParseException;

/**
 * The aggregation tab: a pipeline (a JSON array of stages) run on one collection; the result documents
 * are listed, or the fault of the pipeline.
 */
public class AggregationTab extends Composite {

  private final MongoCollection<Document> collection;
  final CodeEditor pipelineEditor;
  final Text results;

  public AggregationTab(Composite parent, MongoCollection<Document> collection) {
    super(parent, SWT.NONE);
    this.collection = collection;
    setLayout(new GridLayout(1, false));
    new Label(this, SWT.NONE).setText("Pipeline run on " + collection.getNamespace().getFullName() + ":");
    pipelineEditor = new CodeEditor(this, SWT.BORDER, EditorLanguage.JAVA_JSON, 0);
    pipelineEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    ((GridData) pipelineEditor.getLayoutData()).heightHint = 120;
    // Starts with one $match stage whose empty filter matches every document, so Run works before
    // any edit.
    pipelineEditor.setText("[\n  {\"$match\": {}}\n]");
    Button run = new Button(this, SWT.PUSH);
    run.setText("Run");
    run.addListener(SWT.Selection, e -> run());
    results = CollectionTabs.resultText(this);
  }

  /** Runs the pipeline and shows its documents, or what went wrong. */
  void run() {
    // Parsing, aggregating and formatting happen in one expression, so any step that throws skips
    // the result text, and the matching catch writes its message instead.
    try {
      results.setText(CollectionTabs.documentsText(
          collection.aggregate(CollectionTabs.parseDocuments(pipelineEditor.getText()))));
    } catch (JsonParseException e) {
      results.setText("Bad pipeline: " + CollectionTabs.describe(e));
    } catch (MongoException e) {
      results.setText("Error: " + e.getMessage());
    }
  }
}
