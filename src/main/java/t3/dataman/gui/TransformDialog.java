package t3.dataman.gui;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import com.mongodb.client.MongoDatabase;

import t3.dataman.gui.Navigator.CollectionNode;
import t3.dataman.gui.operation.AddFieldOperation;
import t3.dataman.gui.operation.ChangeTypeOperation;
import t3.dataman.gui.operation.ExtractArrayOperation;
import t3.dataman.gui.operation.InsertRelationshipOperation;
import t3.dataman.gui.operation.Operation;
import t3.dataman.gui.transform.CollectionInfo;
import t3.dataman.gui.transform.CollectionTransform;
import t3.utils.document.FieldType;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.errors.JsonParseException;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.operations.OperationManager;

/**
 * The Transform... dialog of a collection: the steps in their map form (a JSON array of step maps, one
 * step after another), checked before the run, which then goes to the operations as a background job.
 * Only the steps that have a map form are offered.
 */
public class TransformDialog extends BaseDialog {

  private final OperationManager operations;
  private final MongoDatabase database;
  private final String collection;
  CodeEditor stepsEditor;

  public TransformDialog(Shell parent, OperationManager operations, MongoDatabase database, String collection) {
    super(parent);
    this.operations = operations;
    this.database = database;
    this.collection = collection;
  }

  /** Adds Transform... to the navigator's context menu, enabled when a collection is selected. */
  static void addMenuItem(AppSession app) {
    Tree tree = app.getNavigator().getTree();
    if (tree.getMenu() == null) {
      tree.setMenu(new Menu(tree));
    }
    MenuItem item = new MenuItem(tree.getMenu(), SWT.PUSH);
    item.setText("Transform...");
    tree.getMenu().addListener(SWT.Show, e -> item.setEnabled(app.getNavigator().getSelectedCollection() != null));
    item.addListener(SWT.Selection, e -> {
      CollectionNode c = app.getNavigator().getSelectedCollection();
      if (c != null) {
        new TransformDialog(app.getShell(), app.getOperationManager(), c.getConnection().getDatabase(
            c.getDatabaseName()), c.getCollectionName()).open();
      }
    });
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Transform " + database.getName() + "." + collection);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayout(new GridLayout(2, false));
    new Label(area, SWT.NONE).setText("Add a step:");
    Combo kinds = new Combo(area, SWT.READ_ONLY);
    List<Operation> examples = examples(collection);
    examples.forEach(step -> kinds.add(step.getType().toString()));
    kinds.addListener(SWT.Selection, e -> addStep(examples.get(kinds.getSelectionIndex())));
    stepsEditor = new CodeEditor(area, SWT.BORDER, EditorLanguage.JAVA_JSON, 0);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    data.widthHint = 600;
    data.heightHint = 300;
    stepsEditor.setLayoutData(data);
    stepsEditor.setText("[\n]");
    return area;
  }

  /** One step of each kind that has a map form, writing to a new collection beside this one. */
  static List<Operation> examples(String collection) {
    CollectionInfo target = new CollectionInfo(collection + "_transformed");
    return Arrays.asList(new AddFieldOperation(target, "newField", "", FieldType.STRING),
        new ChangeTypeOperation(target, "field", FieldType.STRING, ""),
        new ExtractArrayOperation(target, new CollectionInfo(collection + "_array"), "array", false),
        new InsertRelationshipOperation("relationId", target, new CollectionInfo(collection + "_array")));
  }

  private void addStep(Operation step) {
    String text = stepsEditor.getText().trim();
    int end = text.lastIndexOf(']');
    String before = end < 0 ? "[" : text.substring(0, end).trim();
    stepsEditor.setText(before + (before.endsWith("[") ? "" : ",") + "\n  " + new Document(step.toMap()).toJson()
        + "\n]");
  }

  @Override
  protected void okPressed() {
    try {
      start(operations, database, collection, stepsEditor.getText());
      super.okPressed();
    } catch (JsonParseException e) {
      MessageBoxes.showError(getShell(), "Bad steps", CollectionTabs.describe(e));
    } catch (IllegalArgumentException e) {
      MessageBoxes.showError(getShell(), "Bad step", e.getMessage());
    }
  }

  /**
   * Reads the steps (a fault is thrown before anything runs) and starts the transform of the collection as
   * a background operation whose status log gets the steps' messages.
   */
  static t3.utils.operations.Operation start(OperationManager operations, MongoDatabase database,
      String collection, String stepsJson) throws JsonParseException {
    List<Operation> steps = CollectionTransform.readSteps(CollectionTabs.parseDocuments(stepsJson));
    return operations.start(new t3.utils.operations.Operation("Transform " + database.getName() + "." + collection,
        op -> CollectionTransform.run(database, collection, steps, op::log, op::isCancelled)));
  }
}
