/*
 * TimerTask that calls the session's periodicRefresh; a java.util.Timer runs it on the timer's own
 * thread.
 */
package t3.dataman.gui;

import java.util.TimerTask;

class PeriodicRefreshTask extends TimerTask {

  final AppSession appWindow;

  PeriodicRefreshTask(AppSession appWindow) {
    this.appWindow = appWindow;
  }

  @Override
  public void run() {
    appWindow.periodicRefresh();
  }
}
