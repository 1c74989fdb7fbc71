/*
 * Routes a click on the clipboard import button to the dialog, which reads the clipboard text and
 * parses connections from it.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClipboardImportListener extends SelectionAdapter {

	final ImportDialog dialog;
	
	ClipboardImportListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.importFromClipboard();
	}
}
