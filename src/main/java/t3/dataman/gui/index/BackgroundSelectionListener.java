/*
 * Runs when the Create In Background checkbox is toggled: it calls loadFromTab with the owner's
 * parent index tab, then relayouts the owner.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BackgroundSelectionListener extends SelectionAdapter {
	final IndexFieldsSubTab owner;

	BackgroundSelectionListener(IndexFieldsSubTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.loadFromTab(owner.indexTab);
		owner.refreshLayout();
	}
}
