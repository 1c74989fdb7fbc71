/*
 * Rebuilds the weight table's context menu each time it opens, with a single "Remove Field" item.
 * The item is enabled only when the table has a selection. Choosing it runs RemoveFieldListener,
 * which removes the selected field through the owning sub-tab.
 */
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

class FieldMenuListener extends MenuAdapter {
    final Menu menu;
    final TextOptionsSubTab subTab;

    FieldMenuListener(TextOptionsSubTab textOptionsSubTab,
                      Menu contextMenu) {
        subTab = textOptionsSubTab;
        menu = contextMenu;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {
        // Earlier items are disposed first, so reopening the menu does not stack duplicate
        // entries.
        for (MenuItem menuItem : menu.getItems()) {
            menuItem.dispose();
        }
        ActionMenuItem removeFieldMenuItem = new ActionMenuItem (menu, SWT.NONE);
        removeFieldMenuItem.setText("Remove Field");
        // Ties the item to the same action id that the sub-tab binds to removeSelectedField on the
        // table.
        Actions.attach(removeFieldMenuItem, ActionId.GENERAL_REMOVE_ITEM);
        TableItem[] tableItems = subTab.fieldTable.getSelection();
        // A null or empty selection leaves the item disabled.
        removeFieldMenuItem.setEnabled(tableItems != null && tableItems.length > 0);
        removeFieldMenuItem.addSelectionListener( new RemoveFieldListener(this) );
    }
}
