/*
 * Handles the Exclude from import menu item by unchecking every row currently selected in the
 * dialog's table.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExcludeItemsListener extends SelectionAdapter {

	final ImportDialog dialog;
	
	ExcludeItemsListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.setAllChecked(false);
	}
}
