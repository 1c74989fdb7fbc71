/*
 * Rebuilds its own entries of the navigator's context menu each time the menu is shown, using the
 * element selected at that moment, so the entries always match the current selection. Every item
 * it adds carries this listener as its data. The next showing uses that tag to find and dispose
 * those items, while leaving the menu's other items in place.
 */
package t3.dataman.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The navigator's context menu: "Add Index..." on a collection, "Edit Index..." on an index; each
 * opens an index tab.
 */
class IndexMenuListener extends MenuAdapter {

  final AppSession appWindow;
  final Menu menu;

  IndexMenuListener(AppSession appWindow, Menu menu) {
    this.appWindow = appWindow;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    for (MenuItem item : menu.getItems()) {
      if (item.getData() == this) { // only the items made here; the menu has others (Transform...)
        item.dispose();
      }
    }
    Object element = appWindow.getNavigator().getSelectedElement();
    if (element instanceof Navigator.CollectionNode) {
      Navigator.CollectionNode coll = (Navigator.CollectionNode) element;
      MenuItem add = new MenuItem(menu, SWT.PUSH);
      add.setText("Add Index...");
      // The tag lets the next menuShown dispose this item.
      add.setData(this);
      // Adding passes null as the index name, where editing passes the selected index's name.
      add.addListener(SWT.Selection, ev -> appWindow.openIndexTab(coll.getConnection(), coll.getDatabaseName(),
          coll.getCollectionName(), null));
    } else if (element instanceof Navigator.IndexNode) {
      Navigator.IndexNode index = (Navigator.IndexNode) element;
      Navigator.CollectionNode coll = index.getCollection();
      MenuItem edit = new MenuItem(menu, SWT.PUSH);
      edit.setText("Edit Index...");
      edit.setData(this);
      edit.addListener(SWT.Selection, ev -> appWindow.openIndexTab(coll.getConnection(), coll.getDatabaseName(),
          coll.getCollectionName(), index.getName()));
    }
  }
}
