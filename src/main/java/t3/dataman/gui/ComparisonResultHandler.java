/*
 * Turns comparison results into editor tabs in the session's tab folder. handleComparisons opens
 * and shows them at once, with no name prefix and the current time. refreshWindow refreshes the
 * session's shell.
 */
package t3.dataman.gui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.pmw.tinylog.Logger;

import compare.config.ComparisonConfig;
import t3.compare.core.ComparisonCallback;
import t3.compare.core.ComparisonEditor;
import t3.compare.core.ComparisonResult;
import t3.utils.analytics.Analytics;
import app.utils.connman.ConnectionInfo;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.ui.tabs.ContentTab;
import t3.utils.ui.tabs.ContentTabFolder;

class ComparisonResultHandler extends ComparisonCallback {

  final AppSession appWindow;

  ComparisonResultHandler(AppSession appWindow) {
    this.appWindow = appWindow;
  }

  @Override
  public void handleComparisons(
      ConnectionInfo sourceConnection,
      ConnectionInfo targetConnection,
      ComparisonResult comparisonResult) {
    openComparisonTabs(
        sourceConnection, targetConnection, comparisonResult, true, "", Instant.now());
  }

  @Override
  public void refreshWindow() {
    appWindow.refresh(appWindow.getShell());
  }

  @Override
  public void openComparisonTabs(
      ConnectionInfo sourceConnection,
      ConnectionInfo targetConnection,
      ComparisonResult comparisonResult,
      boolean show,
      String resultNamePrefix,
      Instant date) {
    // A null result opens nothing and logs no analytics.
    if (comparisonResult == null) {
      return;
    }
    try {
      Analytics.INSTANCE.logRanComparisonInDataCompareAndSync(comparisonResult);
      // One editor in one closable tab per comparison config; each tab is brought forward only
      // when show is true.
      for (ComparisonConfig comparison :
          (List<ComparisonConfig>) comparisonResult.getComparisons()) {
        ContentTabFolder container = appWindow.tabManager.getTabFolder();
        ComparisonEditor editor =
            ComparisonEditor.createEditor(
                container, comparison, "New comparison", sourceConnection, targetConnection, this);
        ContentTab newTab = appWindow.tabManager.createTab(container, false);
        newTab.setShowClose(true);
        ZonedDateTime zonedResultDate = ZonedDateTime.ofInstant(date, ZoneId.systemDefault());
        // Without a prefix the name is just the source and target namespaces, e.g. "db.a→db.b".
        // With prefix p it becomes "p@<ISO local date-time> db.a→db.b", with the instant read in
        // the system default zone.
        final String targetTabName =
            (resultNamePrefix.isEmpty() ? "" : resultNamePrefix + "@" +
                      zonedResultDate.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " ")
                  + comparison.getSourceConfig().namespace()
                  + "→"
                  + comparison.getTargetConfig().namespace();
        newTab.setText(targetTabName);
        newTab.setControl(editor);
        if (show) {
          appWindow.tabManager.showTab(newTab);
        }
      }
    } catch (Exception ex) {
      // Any exception ends the loop, so tabs opened earlier stay open; the error is logged and
      // shown in a dialog on the session's shell.
      Logger.error(ex);
      MessageBoxes.showError(appWindow.getShell(), "Couldn't run comparison", ex);
    }
  }
}
