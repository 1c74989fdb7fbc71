/*
 * Runs when the Unique checkbox is toggled: it calls loadFromTab with the owner's parent index
 * tab, then relayouts the owning sub-tab.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UniqueSelectionListener extends SelectionAdapter {
	final IndexFieldsSubTab owner;

	UniqueSelectionListener(IndexFieldsSubTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.loadFromTab(owner.indexTab);
		owner.refreshLayout();
	}
}
