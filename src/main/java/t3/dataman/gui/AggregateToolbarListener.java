/*
 * Handles the aggregation toolbar button. Each click logs the click with the AGGREGATE feature id,
 * then asks the session to open an aggregation in its current tab folder.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class AggregateToolbarListener extends SelectionAdapter {

  final AppSession appWindow;

  AggregateToolbarListener(AppSession appWindow) {
    this.appWindow = appWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Analytics.INSTANCE.logClickOnToolbarIcon(t3.utils.ToolbarFeature.AGGREGATE.getId());
    appWindow.openAggregation(appWindow.tabManager.getTabFolder());
  }
}
