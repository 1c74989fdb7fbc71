/*
 * Routes a click on the open-file button to the dialog's file import, which refuses to start while
 * an earlier load is running.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FileImportListener extends SelectionAdapter {

	final ImportDialog dialog;
	
	FileImportListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.importFromFile();
	}
}
