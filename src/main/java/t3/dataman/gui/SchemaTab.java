/*
 * Samples up to SAMPLE_SIZE documents of one collection and passes them to
 * CollectionSchemaScanner. The resulting schema fills a three-column table with one row per field.
 * A status line names the namespace, the field count and the sample size. The scan runs once on
 * construction and again on each press of the button, and every scan empties the table first.
 */
package t3.dataman.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;

import t3.utils.analysis.schema.CollectionSchemaScanner;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;

/**
 * The schema tab: the fields of one collection found in a sample of its documents
 * ({@link CollectionSchemaScanner}), each with its type and in how many sampled documents it occurs.
 */
public class SchemaTab extends Composite {

  /**
   * Upper bound on the documents read per scan; a smaller collection yields all its documents, so
   * the sample size shown can be lower.
   */
  static final int SAMPLE_SIZE = 1000;

  private final MongoCollection<Document> collection;
  final Label status;
  final Table table;

  public SchemaTab(Composite parent, MongoCollection<Document> collection) {
    super(parent, SWT.NONE);
    this.collection = collection;
    setLayout(new GridLayout(2, false));
    Button scan = new Button(this, SWT.PUSH);
    scan.setText("Scan again");
    scan.addListener(SWT.Selection, e -> scan());
    status = new Label(this, SWT.NONE);
    status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
    table.setHeaderVisible(true);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    for (String name : new String[] {"Field", "Type", "Occurs in"}) {
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(name);
      column.setWidth(200);
    }
    scan();
  }

  /** Reads a sample of the collection and lists its fields. */
  void scan() {
    // Cleared before reading, so a failed scan leaves an empty table with the error in the status.
    table.removeAll();
    int sampled = 0;
    Document2 schema;
    try {
      // The sample is the first documents of an unfiltered find, in the order the server returns
      // them.
      List<Document> sample = collection.find().limit(SAMPLE_SIZE).into(new ArrayList<>());
      sampled = sample.size();
      schema = CollectionSchemaScanner.analyse(sample);
    } catch (MongoException e) {
      status.setText("Error: " + e.getMessage());
      return;
    }
    for (DocumentNode field : schema.getChildren()) {
      // Each field node's value holds its occurrence count; a field found in 250 of 1000 sampled
      // documents reads "250 of 1000 (25 %)".
      int count = (Integer) field.getValue();
      new TableItem(table, SWT.NONE).setText(new String[] {field.getName(), field.getType().getDescription(),
          count + " of " + sampled + " (" + Math.round(100.0 * count / sampled) + " %)"});
    }
    status.setText(collection.getNamespace().getFullName() + ": " + schema.getChildren().size()
        + " fields in a sample of " + sampled + " documents");
  }
}
