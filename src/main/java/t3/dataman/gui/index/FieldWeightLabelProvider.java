/*
 * Supplies the text for the Weight column from the DocumentNode's value; a null value or a row
 * that is not a DocumentNode shows an empty string.
 */
package t3.dataman.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentNode;

class FieldWeightLabelProvider extends ColumnLabelProvider {
    final TextOptionsSubTab subTab;

    FieldWeightLabelProvider(TextOptionsSubTab textOptionsSubTab) {
        subTab = textOptionsSubTab;
    }

    @Override
    public String getText(Object element) {
        if (! (element instanceof DocumentNode)) {
            return "";
        }
        Object value = ((DocumentNode) element).getValue();
        return (value != null ? value.toString() : "");
    }
}
