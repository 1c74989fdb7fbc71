/*
 * Supplies the Source column text for each row in the import table.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ConnectionSourceLabelProvider extends ColumnLabelProvider {
	
	final ImportDialog dialog;
	
	ConnectionSourceLabelProvider(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getText(Object element) {
		// Rows that are not connections get an empty cell. A connection with no source, or with an
		// empty source name, shows a fixed default label.
		if (element == null || !(element instanceof ConnectionSettings)) {
			return "";
		}
		ConnectionSource source = ((ConnectionSettings) element).getSourceType();
		String name = source != null ? source.getSourceName() : "";
		return name.isEmpty() ? "Studio 3T" : name;
	}
}
