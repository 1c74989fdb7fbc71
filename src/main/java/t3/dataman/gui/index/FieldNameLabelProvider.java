/*
 * Supplies the text for the Field column: the DocumentNode's name, or an empty string for any
 * other row object.
 */
package t3.dataman.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentNode;

class FieldNameLabelProvider extends ColumnLabelProvider {
    final TextOptionsSubTab subTab;

    FieldNameLabelProvider(TextOptionsSubTab textOptionsSubTab) {
        subTab = textOptionsSubTab;
    }

    @Override
    public String getText(Object element) {
        if (! (element instanceof DocumentNode)) {
            return "";
        }
        return ((DocumentNode) element).getName();
    }
}
