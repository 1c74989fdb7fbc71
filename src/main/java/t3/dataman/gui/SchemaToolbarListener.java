/*
 * Handles the schema toolbar button: logs the click under the SCHEMA feature id, then asks the
 * session to open the schema view.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class SchemaToolbarListener extends SelectionAdapter {

  final AppSession appWindow;

  SchemaToolbarListener(AppSession appWindow) {
    this.appWindow = appWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Analytics.INSTANCE.logClickOnToolbarIcon(t3.utils.ToolbarFeature.SCHEMA.getId());
    appWindow.openSchema();
  }
}
