package t3.dataman.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.actions.ActionId;
import t3.utils.actions.Actions;
import t3.utils.gui.ActionMenuItem;

class RemoveMenuListener extends MenuAdapter {
	final Menu menu;
	final IndexFieldsSubTab owner;

	RemoveMenuListener(IndexFieldsSubTab owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	/**
	 * Items are disposed and rebuilt on every show, so the enabled state matches the current
	 * selection. Each new item gets its own RemoveItemListener, so listeners never pile up on one
	 * item.
	 */
	@Override
	public void menuShown(MenuEvent e) {
		// whenever the menu is shown, the menu items are rebuilt depending on
		// the table's selection state...

		// clear the existing menu items...
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}

		// the remove field item will be disabled if there's no selection...
		final ActionMenuItem itemRemove = new ActionMenuItem(menu, SWT.NONE);
		itemRemove.setText("Remove Field");
		Actions.bindMenuItem(itemRemove, ActionId.GENERAL_REMOVE_ITEM);

		final TableItem[] entries = owner.fieldTable.getSelection();
		// Enabled for any non-empty selection.
		itemRemove.setEnabled(entries != null && entries.length > 0);
		itemRemove.addSelectionListener(new RemoveItemListener(this));
	}
}
