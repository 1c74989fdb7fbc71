/*
 * Edits the type column with a read-only combo whose items are the IndexType descriptions in
 * declaration order, so an item's index equals the type's ordinal. getValue maps the node's raw
 * key value to that index, and setValue maps a picked index back to its description for the
 * callback.
 */
package t3.dataman.gui.index.editing;

import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;

import t3.dataman.gui.index.support.IndexType;
import t3.utils.docsview.FieldTableViewer;
import t3.utils.document.DocumentNode;

/**
 * Edits the index type of a row of the fields table with a dropdown of the type descriptions; the
 * chosen description goes to the callback, which updates the node.
 */
public class IndexTypeEditingSupport extends EditingSupport {

	private final FieldTableViewer viewer;
	private final BiConsumer<DocumentNode, String> onChange;
	private final String[] descriptions;
	private final ComboBoxCellEditor editor;

	public IndexTypeEditingSupport(FieldTableViewer viewer, BiConsumer<DocumentNode, String> onChange) {
		super(viewer);
		this.viewer = viewer;
		this.onChange = onChange;
		IndexType[] types = IndexType.values();
		descriptions = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			descriptions[i] = types[i].getDescription();
		}
		editor = new ComboBoxCellEditor(viewer.getTable(), descriptions, SWT.READ_ONLY);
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
		IndexType type = IndexType.fromValue(((DocumentNode) element).getValue());
		// A value that no type matches shows the first item, Ascending. For example, 1.0 maps to
		// ASCENDING at index 0 and "hashed" maps to index 6.
		return type == null ? 0 : type.ordinal();
	}

	@Override
	protected void setValue(Object element, Object value) {
		// An index outside the item range, or a value that is not an Integer, changes nothing.
		int index = value instanceof Integer ? (Integer) value : -1;
		if (index < 0 || index >= descriptions.length) {
			return;
		}
		onChange.accept((DocumentNode) element, descriptions[index]);
		viewer.update(element, null);
	}
}
