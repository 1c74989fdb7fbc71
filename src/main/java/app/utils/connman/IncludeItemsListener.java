/*
 * Handles the Include in import menu item by checking every row currently selected in the dialog's
 * table.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeItemsListener extends SelectionAdapter {

	final ImportDialog dialog;
	
	IncludeItemsListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.setAllChecked(true);
	}
}
