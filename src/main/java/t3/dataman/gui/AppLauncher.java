package t3.dataman.gui;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.lic.dialog.LicenseCheck;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;

/**
 * Starts the program: opens the main window, restored from the window state saved in the data folder,
 * runs the event loop and saves the window state when the window closes.
 */
public class AppLauncher {

  static final String STATE_FILE = "window-state.xml";

  public static void main(String[] args) {
    Display.setAppName("DataMan");
    Display display = new Display();
    try {
      LicenseCheck.run(null);
      AppSession session = openMainWindow(display);
      while (!session.getShell().isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } finally {
      display.dispose();
    }
  }

  /** The data folder: the system property dataman.home, by default ~/.dataman. */
  static Path dataFolder() {
    return Paths.get(System.getProperty("dataman.home",
        Paths.get(System.getProperty("user.home"), ".dataman").toString()));
  }

  /**
   * Makes the main window from the saved window state (or a new one), opens it, and has its state saved when
   * it closes, before the addOnClose actions run.
   */
  static AppSession openMainWindow(Display display) {
    Path stateFile = dataFolder().resolve(STATE_FILE);
    PersistentState saved = PersistentState.readFrom(stateFile);
    AppWindowComponent component = saved instanceof AppWindowComponent
        ? (AppWindowComponent) saved : new AppWindowComponent();
    AppSession session = component.createAppWindow(new ParamMap("display", display));
    session.getShell().addListener(SWT.Close, e -> saveWindowState(session, stateFile));
    session.getShell().open();
    return session;
  }

  static void saveWindowState(AppSession session, Path stateFile) {
    try {
      session.getState().writeTo(stateFile);
    } catch (IOException | RuntimeException ex) {
      Logger.error(ex, "Could not save the window state to " + stateFile);
    }
  }
}
