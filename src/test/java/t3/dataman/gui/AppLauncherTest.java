/*
 * Opens the real main window through AppLauncher against a temporary data folder. It checks the
 * layout, the cross-thread navigator refresh, the Exit path, and the saving and restoring of
 * window and tab state across a close and reopen. NoteTab and NoteTabState are a minimal Stateful
 * tab and its saved form: the tab binds one text field under the key "note", getState saves it,
 * and createSubTab rebuilds a tab marked not fresh. tearDown disposes any window a test left open,
 * so the next openMainWindow starts clean.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import app.utils.connman.ConnectionWindowHandle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.Stateful;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;
import t3.utils.ui.tabs.ContentTab;

class AppLauncherTest {

  @TempDir
  Path home;

  Display display;
  AppSession session;

  @BeforeEach
  void setUp() {
    // Points the data folder, where AppLauncher.STATE_FILE is written, at the temporary directory.
    System.setProperty("dataman.home", home.toString());
    display = Display.getDefault();
  }

  @AfterEach
  void tearDown() {
    if (session != null && !session.getShell().isDisposed()) {
      session.getShell().dispose();
    }
  }

  void dispatch() {
    // Runs queued UI work until none is left; this thread owns the display, and no other event
    // loop runs in these tests.
    while (display.readAndDispatch()) {
      // run what is queued
    }
  }

  @Test
  void startShowsTheMainWindowAndRefreshesTheNavigatorOnTheUiThread() throws Exception {
    session = AppLauncher.openMainWindow(display);

    assertSame(session, AppSession.get());
    assertSame(session, AppSession.current());
    assertTrue(session.getShell().isVisible());
    assertEquals("&File", session.getShell().getMenuBar().getItem(0).getText());
    assertEquals("&Connect...", session.fileMenu.getItem(0).getText());
    assertEquals("E&xit", session.fileMenu.getItem(1).getText());
    // The sash holds the navigator tree as its first child and the tab folder as its second.
    assertSame(session.getNavigator().getTree(), session.sash.getChildren()[0]);
    assertSame(session.tabManager.getTabFolder(), session.sash.getChildren()[1]);
    ContentTab tab = session.tabManager.createTab(session.tabManager.getTabFolder(), true);
    assertSame(tab, session.tabManager.getTabFolder().getSelection());

    // A root is added directly with no tree item yet; the refresh has to show it.
    session.getNavigator().roots.add(new ConnectionWindowHandle() {
      public boolean isClosed() {
        return false;
      }

      public void close() {
      }
    });
    // periodicRefresh called from another thread leaves the tree untouched there; the item appears
    // only after the queued update is dispatched on this thread.
    Thread timerThread = new Thread(session::periodicRefresh);
    timerThread.start();
    timerThread.join();
    assertEquals(0, session.getNavigator().getTree().getItemCount());
    dispatch();
    assertEquals(1, session.getNavigator().getTree().getItemCount());

    AtomicBoolean closed = new AtomicBoolean();
    session.addOnClose(() -> closed.set(true));
    // The Exit item's listener disposes the shell, runs the close callbacks and writes the state
    // file.
    session.fileMenu.getItem(1).notifyListeners(SWT.Selection, null);
    assertTrue(session.getShell().isDisposed());
    assertTrue(closed.get());
    assertTrue(Files.exists(home.resolve(AppLauncher.STATE_FILE)));
  }

  @Test
  void windowStateAndStatefulTabsComeBackAfterRestart() {
    session = AppLauncher.openMainWindow(display);
    // Distinct bounds and a 2:5 sash split make restored values distinguishable from defaults.
    session.getShell().setBounds(40, 30, 900, 600);
    session.sash.setWeights(2, 5);
    ContentTab tab = session.tabManager.createTab(session.tabManager.getTabFolder(), true);
    NoteTab note = new NoteTab(session.tabManager.getTabFolder(), true);
    note.text.setText("kept");
    tab.setControl(note);
    // A tab created with stateful false is not restored, so only the NoteTab comes back.
    session.tabManager.createTab(session.tabManager.getTabFolder(), false).setText("not stateful");
    session.getShell().close();
    assertTrue(session.getShell().isDisposed());

    session = AppLauncher.openMainWindow(display);
    assertEquals(900, session.getShell().getSize().x);
    assertEquals(600, session.getShell().getSize().y);
    int[] weights = session.sash.getWeights();
    // Restored weights may be rescaled, so the first pane's share of 2/7 is compared within 0.01.
    assertEquals(2.0 / 7, (double) weights[0] / (weights[0] + weights[1]), 0.01);
    assertEquals(1, session.tabManager.getTabFolder().getItemCount());
    NoteTab restored = (NoteTab) session.tabManager.getTabFolder().getItem(0).getControl();
    assertEquals("kept", restored.text.getText());
    // fresh being false shows the tab was built by createSubTab, not by the constructor call the
    // test made.
    assertFalse(restored.fresh);
    // The selection is checked only after dispatch, once queued work has run.
    dispatch();
    assertSame(session.tabManager.getTabFolder().getItem(0), session.tabManager.getTabFolder().getSelection());
  }

  /** A Stateful tab with one bound text field. */
  static class NoteTab extends Composite implements Stateful {
    final Text text;
    final boolean fresh;

    NoteTab(Composite parent, boolean fresh) {
      super(parent, SWT.NONE);
      this.fresh = fresh;
      text = new Text(this, SWT.BORDER);
      // Binds the text under the key "note"; the restored "kept" value shows the binding is filled
      // again on restore.
      bindControl(text, "note");
    }

    @Override
    public boolean isStateful() {
      return true;
    }

    @Override
    public PersistentState getState() {
      // Starts from a null map, and saveTabState then fills it with the bound values.
      NoteTabState state = new NoteTabState(null);
      saveTabState(state);
      return state;
    }
  }

  public static class NoteTabState extends PersistentState {
    public NoteTabState(Map map) {
      super(map);
    }

    @Override
    public int getVersion() {
      return 1;
    }

    @Override
    public String getType() {
      return "NoteTab";
    }

    @Override
    public SubTab createSubTab(ParamMap params) {
      // The parent composite comes from params under "parent", and fresh false marks the tab as
      // restored before finishRestore runs.
      NoteTab tab = new NoteTab((Composite) params.get("parent"), false);
      tab.finishRestore();
      return tab;
    }
  }
}
