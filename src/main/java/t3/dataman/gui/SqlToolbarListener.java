/*
 * Handles the SQL toolbar button: logs the click under the SQL feature id, then asks the session
 * to open an SQL query in its current tab folder.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class SqlToolbarListener extends SelectionAdapter {

  final AppSession appWindow;

  SqlToolbarListener(AppSession appWindow) {
    this.appWindow = appWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Analytics.INSTANCE.logClickOnToolbarIcon(t3.utils.ToolbarFeature.SQL.getId());
    appWindow.openSqlQuery(appWindow.tabManager.getTabFolder());
  }
}
