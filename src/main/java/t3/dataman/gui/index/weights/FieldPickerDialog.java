/*
 * Shows the children of a field document as rows of a checkable table and returns the checked
 * nodes. The table is built in createDialogArea, with each row carrying its node as data, and is
 * read back in okPressed, so that method needs the dialog area to have been created first. The
 * result is a new list in table order, holding the node objects themselves.
 */
package t3.dataman.gui.index.weights;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentNode;
import t3.utils.document.FieldDocument;
import t3.utils.gui.dialogs.PickerDialog;

/**
 * Lists the fields of a schema document with their types; the checked ones are the result, as a
 * list of their nodes.
 */
public class FieldPickerDialog extends PickerDialog {

	private final FieldDocument fields;
	private Table table;

	/**
	 * The document is only kept here; its children are read when the dialog area is built.
	 */
	public FieldPickerDialog(Shell parentShell, FieldDocument fields) {
		super(parentShell);
		this.fields = fields;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Pick Fields");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText("Fields found in the collection:");
		table = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 360;
		data.heightHint = 300;
		table.setLayoutData(data);
		for (DocumentNode field : fields.getChildren()) {
			TableItem item = new TableItem(table, SWT.NONE);
			// Only typed nodes get a suffix: two spaces and the type description in brackets after
			// the name.
			String type = field.getType() == null ? "" : "  (" + field.getType().getDescription() + ")";
			item.setText(field.getName() + type);
			// The node is kept on the row so okPressed can return it without matching names.
			item.setData(field);
		}
		return area;
	}

	@Override
	protected void okPressed() {
		// Rows are read before the superclass call. An empty list is a valid result when nothing
		// is checked.
		List<DocumentNode> picked = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				picked.add((DocumentNode) item.getData());
			}
		}
		setResult(picked);
		super.okPressed();
	}
}
