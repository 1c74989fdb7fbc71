/*
 * Runs from the context menu's Remove Field item. It removes the table's selected row only if
 * exactly one is selected, then relayouts.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveItemListener extends SelectionAdapter {
	final RemoveMenuListener parent;

	RemoveItemListener(RemoveMenuListener parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		parent.owner.removeSelectedField();
		parent.owner.refreshLayout();
	}
}
