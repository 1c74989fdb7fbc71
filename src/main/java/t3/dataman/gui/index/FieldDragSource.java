/*
 * Supplies drag data for rows of the fields tab's table: when the requested transfer type is text,
 * the payload is the tab's marker prefix followed by the selected row's index, such as the marker
 * plus "2".
 */
package t3.dataman.gui.index;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class FieldDragSource extends DragSourceAdapter {

	final IndexFieldsSubTab fieldsTab;

	FieldDragSource(IndexFieldsSubTab fieldsTab) {
		this.fieldsTab = fieldsTab;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		String index = String.valueOf(fieldsTab.fieldTable.getSelectionIndex());
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
			// Tag the payload with the index of the dragged row
			event.data = IndexFieldsSubTab.marker + index;
		}
	}

}
