/*
 * Edits the name column in place. One TextCellEditor made on the viewer's table serves every row,
 * only DocumentNode elements can be edited, and a null name shows as an empty cell.
 */
package t3.dataman.gui.index.editing;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.utils.docsview.FieldTableViewer;
import t3.utils.document.DocumentNode;

/**
 * Edits the field name of a row of the index fields table; a changed, non-blank name is set on the
 * row's node and handed to the callback.
 */
public class FieldNameEditingSupport extends EditingSupport {

	private final FieldTableViewer viewer;
	private final Consumer<DocumentNode> onChange;
	private final TextCellEditor editor;

	public FieldNameEditingSupport(FieldTableViewer viewer, Consumer<DocumentNode> onChange) {
		super(viewer);
		this.viewer = viewer;
		this.onChange = onChange;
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
		String name = ((DocumentNode) element).getName();
		return name == null ? "" : name;
	}

	@Override
	protected void setValue(Object element, Object value) {
		DocumentNode node = (DocumentNode) element;
		// Trims first, so "  qty " is stored as "qty". An empty or unchanged result returns
		// without touching the node, refreshing the row or calling back.
		String name = value == null ? "" : value.toString().trim();
		if (name.isEmpty() || name.equals(node.getName())) {
			return;
		}
		node.setName(name);
		// The row is refreshed before the callback runs, so the table already shows the new name
		// when the callback sees the node.
		viewer.update(node, null);
		onChange.accept(node);
	}
}
