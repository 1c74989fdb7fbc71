/*
 * Handles the remove-field button: removes the fields tab's selected field, then calls
 * refreshState on that tab.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldButtonListener extends SelectionAdapter{
	
	final IndexFieldsSubTab fieldsTab;
	
	RemoveFieldButtonListener(IndexFieldsSubTab fieldsTab){
		this.fieldsTab = fieldsTab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent arg0) {
		fieldsTab.removeSelectedField();
		fieldsTab.refreshState();
	}
}
