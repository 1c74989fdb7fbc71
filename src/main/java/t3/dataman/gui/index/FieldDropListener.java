package t3.dataman.gui.index;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.docsview.FieldTableViewer;

/**
 * Drop side of the fields table: a payload from {@link FieldDragSource} moves the dragged row to
 * the row it is dropped on (or to the end when dropped below the rows).
 */
class FieldDropListener extends DropTargetAdapter {

	final IndexFieldsSubTab fieldsTab;
	final FieldTableViewer viewer;

	FieldDropListener(IndexFieldsSubTab fieldsTab, FieldTableViewer viewer) {
		this.fieldsTab = fieldsTab;
		this.viewer = viewer;
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
	}

	@Override
	public void drop(DropTargetEvent event) {
		int to = event.item instanceof TableItem ? fieldsTab.fieldTable.indexOf((TableItem) event.item)
				: fieldsTab.fieldTable.getItemCount() - 1;
		dropPayload(event.data, to);
	}

	/**
	 * Moves the row named by a "marker + row index" payload to the given row; other payloads are ignored.
	 */
	void dropPayload(Object data, int to) {
		if (!(data instanceof String) || !((String) data).startsWith(IndexFieldsSubTab.marker)) {
			return;
		}
		try {
			int from = Integer.parseInt(((String) data).substring(IndexFieldsSubTab.marker.length()));
			RowMover.move(fieldsTab, from, to);
		} catch (NumberFormatException e) {
			// not a row of this table
		}
	}
}
