/*
 * Opens a field picker over the index tab's schema document and adds each chosen field to the
 * text-options weight table with weight 1. The "$** (all text fields)" entry is taken out of the
 * document while the dialog is open and put back afterwards. The sub-tab is then reloaded into the
 * index tab and listeners are notified.
 */
package t3.dataman.gui.index;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.gui.index.weights.FieldPickerDialog;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldDocument;
import t3.utils.document.FieldType;
import t3.utils.gui.dialogs.PickerDialog;

class AddWeightListener extends SelectionAdapter {
    final TextOptionsSubTab subTab;

    AddWeightListener(TextOptionsSubTab textOptionsSubTab) {
        subTab = textOptionsSubTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FieldDocument doc= subTab.indexTab.getSchemaDoc();

        // Removed so the picker does not offer the all-text-fields entry as a pickable field.
        doc.removeField(TextOptionsSubTab.ALL_TEXT_FIELDS_OPTION);
        PickerDialog fieldPickerDialog = new FieldPickerDialog(subTab.getShell(), doc);
        int rc= fieldPickerDialog.open();
        // Runs before the result check, so the entry is restored whether the dialog ends with OK
        // or is cancelled.
        doc.addField( new DocumentNode(TextOptionsSubTab.ALL_TEXT_FIELDS_OPTION, FieldType.ALL_TEXT_FIELDS));

        if (rc == IDialogConstants.OK_ID) {
            List<DocumentNode> fields = (List<DocumentNode>) fieldPickerDialog.getResult();
            for (DocumentNode field : fields) {
                String fieldName = field.getName();
                // addField skips names already in the table, so re-picking an existing field keeps
                // its current weight.
                subTab.addField(fieldName, 1);
            }
        }

        // addField only creates table rows, so loadFromTab and the notification happen here, once,
        // after every chosen field has been added.
        subTab.loadFromTab(subTab.indexTab);
        subTab.notifyStateChanged();
    }
}
