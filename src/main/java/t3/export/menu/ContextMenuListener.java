/*
 * Rebuilds the table's context menu each time it opens. It adds Add and Remove items, each enabled
 * only while the view's table has selected rows. Each item's listener reaches the view through
 * this listener's view field.
 */
package t3.export.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.actions.ActionId;
import t3.utils.actions.Actions;
import t3.utils.gui.ActionMenuItem;

class ContextMenuListener extends MenuAdapter {

    final Menu menu;
    final ExportView view;

    ContextMenuListener(ExportView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }


    @Override
    public void menuShown(MenuEvent event) {
        // Remove any existing menu items
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        // Read once per opening; a null or empty selection disables both items.
        TableItem[] items = view.table.getSelection();

        ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
        menuItem.setText("&Add");
        menuItem.setEnabled(items != null && items.length > 0);
        menuItem.addSelectionListener(new AddSelectionListener(this));

        menuItem = new ActionMenuItem(menu, SWT.NONE);
        menuItem.setText("R&emove");
        // Only Remove is tied to the GENERAL_REMOVE_ITEM action through Actions.bind; Add has no
        // such binding.
        Actions.bind(menuItem, ActionId.GENERAL_REMOVE_ITEM);
        menuItem.setEnabled(items != null && items.length > 0);
        menuItem.addSelectionListener(new RemoveSelectionListener(this));
    }

}
