package t3.dataman.gui.index;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.gui.index.support.IndexType;
import t3.dataman.gui.index.weights.FieldPickerDialog;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;

/**
 * "Add Field(s)...": picks fields of the scanned schema and adds them as ascending keys; the
 * "$** (all text fields)" entry becomes the text key "$**".
 */
class AddFieldListener extends SelectionAdapter {

	final IndexFieldsSubTab fieldsTab;

	AddFieldListener(IndexFieldsSubTab fieldsTab) {
		this.fieldsTab = fieldsTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FieldPickerDialog dialog = new FieldPickerDialog(fieldsTab.getShell(), fieldsTab.indexTab.getSchemaDoc());
		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}
		for (DocumentNode field : (List<DocumentNode>) dialog.getResult()) {
			if (field.getType() == FieldType.ALL_TEXT_FIELDS) {
				fieldsTab.addEntry(IndexFieldsSubTab.wildcardMarker, IndexType.TEXT);
			} else {
				fieldsTab.addEntry(field.getName(), IndexType.ASCENDING);
			}
		}
		fieldsTab.refreshLayout();
	}
}
