/*
 * Handles the Revert Manual Changes button by setting each undisposed editor of the JSON tab back
 * to the text saved when the model was last loaded or restored.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.WidgetUtils;

class RevertJsonListener extends SelectionAdapter {
	
	final IndexJsonTab jsonTab;
	
	RevertJsonListener(IndexJsonTab jsonTab){
		this.jsonTab = jsonTab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent arg0) {
		if (!WidgetUtils.isDisposed(jsonTab.fieldsEditor)) {
			jsonTab.fieldsEditor.setText(jsonTab.originalFields);
		}
		if (!WidgetUtils.isDisposed(jsonTab.optionsEditor)) {
			jsonTab.optionsEditor.setText(jsonTab.originalOptions);
		}
	}

}
