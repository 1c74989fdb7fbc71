/*
 * Lets a table cell edit a node's weight as text. The current value is shown as a string, and a
 * whole number that is typed in replaces the node's value. The viewer row is then refreshed and
 * the node goes to the callback; any other input leaves the node untouched.
 */
package t3.dataman.gui.index.weights;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.utils.docsview.FieldTableViewer;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;

/**
 * Edits the weight of a text index field; a whole number replaces the node's value and goes to the
 * callback, other text is ignored.
 */
public class WeightEditingSupport extends EditingSupport {

	private final FieldTableViewer viewer;
	private final Consumer<DocumentNode> onCommit;
	private final TextCellEditor editor;

	public WeightEditingSupport(FieldTableViewer viewer, Consumer<DocumentNode> onCommit) {
		super(viewer);
		this.viewer = viewer;
		this.onCommit = onCommit;
		// One text editor on the viewer's table serves every row.
		this.editor = new TextCellEditor(viewer.getTable());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof DocumentNode;
	}

	@Override
	protected Object getValue(Object element) {
		Object value = ((DocumentNode) element).getValue();
		// A node with no value shows an empty cell instead of "null".
		return value == null ? "" : value.toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		int weight;
		try {
			// Surrounding spaces are dropped, so " 5 " gives 5. "5.5" or "" throws here, and the
			// method returns without touching the node or calling back.
			weight = Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return;
		}
		DocumentNode node = (DocumentNode) element;
		// The type is set as well as the value, so a node that held text becomes an integer field.
		node.setType(FieldType.NUMBER_INT);
		node.setValue(weight);
		viewer.update(node, null);
		// The callback runs only after the row shows the new weight.
		onCommit.accept(node);
	}
}
