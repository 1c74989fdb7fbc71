/*
 * Each time the menu is shown, asks the owner to fill it through populateContextMenu, so its items
 * are worked out again for every opening.
 */
package app.utils.connman;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter {
    final AbstractConnectionManager owner;
    final Menu menu;

    MenuShownListener(AbstractConnectionManager owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        owner.populateContextMenu(menu);
    }
}
