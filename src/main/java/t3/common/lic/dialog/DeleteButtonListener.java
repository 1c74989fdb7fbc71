/*
 * Forwards a click on the panel's delete button to the panel's deleteAction, which it reads at
 * click time, so a click does nothing while no action is set.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteButtonListener extends SelectionAdapter {
	final LicenseDetailsPanel panel;
	
	DeleteButtonListener(LicenseDetailsPanel panel) {
		this.panel = panel;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (panel.deleteAction != null)
			panel.deleteAction.run();
	}
}
