/*
 * Supplies the Index Type column text. A DocumentNode's stored value is mapped through
 * IndexType.fromValue to its description, and other elements show an empty string.
 */
package t3.dataman.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.dataman.gui.index.support.IndexType;
import t3.utils.document.DocumentNode;

class IndexTypeLabelProvider extends ColumnLabelProvider {
	final IndexFieldsSubTab owner;

	IndexTypeLabelProvider(IndexFieldsSubTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof DocumentNode)) {
			return "";
		}

		// the index type is derived from the value stored in the element
		final DocumentNode node = (DocumentNode) element;

		final IndexType flavour = IndexType.fromValue(node.getValue());
		// Null means the value matches no known index type, so the cell stays blank rather than
		// calling getDescription on null.
		if(flavour == null) {
			return "";
		}

		return flavour.getDescription();
	}
}
