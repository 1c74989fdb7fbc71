/*
 * Keeps the import dialog's target group in step with the group combo, whose entries were built
 * from groupList.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class ConnectionComboListener implements SelectionListener{

	final List groupList;
	final ImportDialog dialog;
	
	ConnectionComboListener(ImportDialog dialog, List groupList) {
		this.dialog = dialog;
		this.groupList = groupList;
	}
	
	public void widgetSelected(SelectionEvent e) {
		final int selectedIndex = dialog.parentCombo.getSelectionIndex();
		// Entry 0 is the root level, so it clears the parent. Entry n maps to groupList element
		// n-1; for example, entry 3 is element 2.
		if (selectedIndex == 0)
		{
			dialog.setSelectedParent(null);
		}
		else
		{
			final ConnectionSettings selectedConnection = (ConnectionSettings)groupList.get(selectedIndex - 1);
			// Reselecting the current parent leaves the dialog's state as it is.
			if (selectedConnection.equals(dialog.selectedParent))
			{
				//no need to update
				return;
			}
			dialog.setSelectedParent(selectedConnection);
		}		
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
