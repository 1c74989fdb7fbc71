/*
 * Handles the Validate JSON button: asks the JSON tab for hasErrors and shows a "JSON OK!" message
 * only when it reports none; when errors are found, this listener shows nothing.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBoxes;

class ValidateJsonListener extends SelectionAdapter {
	
	final IndexJsonTab jsonTab;
	
	ValidateJsonListener(IndexJsonTab jsonTab){
		this.jsonTab = jsonTab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent arg0) {

		// Check for errors
		if (!jsonTab.hasErrors()) {
			MessageBoxes.showMessage(jsonTab.getShell(), "JSON Validation", "JSON OK!");
		}
	}
}
