/*
 * Handles the compare toolbar button: logs the click under the COMPARE feature id, then asks the
 * session to open a comparison.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class CompareToolbarListener extends SelectionAdapter {

  final AppSession appWindow;

  CompareToolbarListener(AppSession appWindow) {
    this.appWindow = appWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Analytics.INSTANCE.logClickOnToolbarIcon(t3.utils.ToolbarFeature.COMPARE.getId());
    appWindow.openCompare();
  }
}
