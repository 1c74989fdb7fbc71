/*
 * Column text for FieldMatch rows is the field name passed through EscapeHelper; any other element
 * shows an empty string.
 */
package t3.export.menu;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import compare.config.FieldMatch;
import t3.utils.text.EscapeHelper;

class FieldNameLabelProvider extends ColumnLabelProvider {

    final ExportView view;

    FieldNameLabelProvider(ExportView view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof FieldMatch) {
            return EscapeHelper.INSTANCE.escape(((FieldMatch) element).fieldName);
        }
        return "";
    }

}
