/*
 * Runs when the Expire After checkbox is toggled. It enables the seconds field to match the
 * checkbox, calls loadFromTab and relayouts.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpireSelectionListener extends SelectionAdapter {
	final IndexFieldsSubTab owner;

	ExpireSelectionListener(IndexFieldsSubTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The seconds field accepts input only while the checkbox is checked.
		owner.expireSecondsText.setEnabled(owner.expireButton.getSelection());
		owner.loadFromTab(owner.indexTab);
		owner.refreshLayout();
	}
}
