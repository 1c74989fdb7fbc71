package t3.dataman.gui;

import org.eclipse.swt.SWT;

import t3.utils.ui.tabs.ContentTab;
import t3.utils.ui.tabs.ContentTabFolder;

/**
 * Makes and shows the content tabs of the main window's tab folder.
 */
public class TabManager {

  private final ContentTabFolder tabFolder;

  TabManager(ContentTabFolder tabFolder) {
    this.tabFolder = tabFolder;
  }

  public ContentTabFolder getTabFolder() {
    return tabFolder;
  }

  /** A new tab at the end of the folder, selected at once when show is true. */
  public ContentTab createTab(ContentTabFolder folder, boolean show) {
    ContentTab tab = new ContentTab(folder, SWT.NONE);
    if (show) {
      showTab(tab);
    }
    return tab;
  }

  public void showTab(ContentTab tab) {
    tab.getParent().setSelection(tab);
  }
}
