/*
 * Supplies the field table's column text: an ExportField's name, or an empty string for any other
 * element.
 */
package t3.export.dialog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldLabelProvider extends ColumnLabelProvider {

    final FieldTable table;

    FieldLabelProvider(FieldTable table) {
        this.table = table;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ExportField) {
            return ((ExportField) element).getFieldName();
        }
        return "";
    }

}
