/*
 * Supplies the Field column text for the field table: a DocumentNode row shows its name, and any
 * other element shows an empty string.
 */
package t3.dataman.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentNode;

class IndexFieldNameLabelProvider extends ColumnLabelProvider {
	final IndexFieldsSubTab owner;

	IndexFieldNameLabelProvider(IndexFieldsSubTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof DocumentNode)) {
			return "";
		}

		return ((DocumentNode) element).getName(); 
	}
}
