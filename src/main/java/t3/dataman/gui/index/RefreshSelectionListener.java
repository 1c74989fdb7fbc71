/*
 * Shared listener on all four option checkboxes. It asks the parent index tab to activate from
 * focus, then relayouts the owning sub-tab.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
	final IndexFieldsSubTab owner;

	RefreshSelectionListener(IndexFieldsSubTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.indexTab.activateFromFocus();
		owner.refreshLayout();
	}
}
