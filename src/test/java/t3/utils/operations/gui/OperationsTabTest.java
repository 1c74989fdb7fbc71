/*
 * Drives the main window's Operations tab on a live SWT display. Each test builds a window through
 * AppWindowComponent with dataman.home pointing at a fresh temporary folder. It starts operations
 * on the session's operation manager, then pumps the event loop with spinUntil until the table
 * shows their state. Helpers find widgets by walking the shell's children. Events are fired with
 * notifyListeners, so the tests exercise the listeners and the enablement rules that follow from
 * them. The tests cover the buttons for each selected state, disposal order as the window closes,
 * and how the tab persists across closing, reopening and a restart.
 */
package t3.utils.operations.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.gui.AppSession;
import t3.dataman.gui.AppWindowComponent;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManagerTest;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;

/** The operations tab in the main window, under Xvfb. */
class OperationsTabTest
{
    /**
     * A new folder for each test, so no test sees another's files or saved state.
     */
    @TempDir
    Path home;
    Display display;
    AppSession session;

    @BeforeEach
    void open() {
        // Set before the window is built, so anything the window reads from dataman.home while it
        // is created sees this test's folder.
        System.setProperty("dataman.home", home.toString());
        display = Display.getDefault();
        session = new AppWindowComponent().createAppWindow(new ParamMap("display", display));
        session.getShell().open();
    }

    @AfterEach
    void close() {
        // The third test replaces session with a restored window, so the window disposed here is
        // always the most recent one.
        session.getShell().dispose();
    }

    /**
     * Runs on the UI thread and dispatches events until the condition holds or 5000 ms pass. The
     * final assert turns a timeout into a test failure instead of a hang.
     */
    void spinUntil(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // With an empty queue, sleep could block with no end while a background operation
                // changes state. The 10 ms no-op timer wakes the display so the condition is
                // checked again.
                display.timerExec(10, () -> {});
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    CTabFolder folder() {
        // Expects a SashForm directly under the shell holding the CTabFolder; if the layout
        // changes, get() throws NoSuchElementException.
        final SashForm sash = (SashForm)Arrays.stream(session.getShell().getChildren()).filter(c -> c instanceof SashForm).findFirst().get();
        return (CTabFolder)Arrays.stream(sash.getChildren()).filter(c -> c instanceof CTabFolder).findFirst().get();
    }

    MenuItem viewOperations() {
        // The menu text includes the mnemonic ampersand, and Operations is taken to be the first
        // item of View.
        final MenuItem view = Arrays.stream(session.getShell().getMenuBar().getItems()).filter(i -> i.getText().equals("&View")).findFirst().get();
        return view.getMenu().getItem(0);
    }

    /**
     * A tab only counts if its panel is not disposed, so a closed tab whose item lingers is not
     * counted.
     */
    List<CTabItem> operationTabs() {
        return Arrays.stream(folder().getItems())
            .filter(i -> i.getControl() instanceof OperationsTabPanel && !i.getControl().isDisposed())
            .collect(Collectors.toList());
    }

    ToolItem[] buttons() {
        final Composite bar = (Composite)operationTabs().get(0).getControl();
        // The toolbar is the second child of the panel's first child composite; its items are in
        // the order noted where buttons() is called.
        return ((ToolBar)((Composite)bar.getChildren()[0]).getChildren()[1]).getItems();
    }

    void select(final Operation op) {
        final OperationTable table = session.getOperationTable();
        // Row indexes follow the manager's list order. setSelection sends no event in SWT, so the
        // listener is notified by hand for the tab to update its buttons.
        table.getTable().setSelection(session.getOperationManager().getOperations().indexOf(op));
        table.getTable().notifyListeners(SWT.Selection, null);
    }

    String state(final Operation op) {
        // Column 1 holds the state text, such as Done, Running or Cancelled.
        return session.getOperationTable().getTable().getItem(session.getOperationManager().getOperations().indexOf(op)).getText(1);
    }

    @Test
    void tabListsOperationsAndItsButtonsAct() throws Exception {
        // The gone folder is never created, so revealing this file later meets a missing folder.
        final File file = home.resolve("gone").resolve("out.csv").toFile();
        final Operation done = session.getOperationManager().start(new Operation("export", op -> {
            op.log("wrote 2 rows");
            op.setFile(file);
        }));
        final CountDownLatch started = new CountDownLatch(1);
        final Operation running = session.getOperationManager().start(OperationManagerTest.endless(started));
        // a started operation opens the tab; View → Operations opens no second one
        spinUntil(() -> done.isFinished() && "Done".equals(state(done)));
        final MenuItem view = viewOperations();
        view.notifyListeners(SWT.Selection, null);
        // The latch shows the endless operation has begun; waiting for Running also lets the table
        // catch up.
        spinUntil(() -> started.getCount() == 0 && "Running".equals(state(running)));
        assertEquals(1, operationTabs().size());
        final ToolItem[] b = buttons(); // cancel, status log, reveal, remove one, remove all
        // Remove all is enabled here with one finished and one running operation; with only the
        // running one left it is disabled.
        assertTrue(b[4].getEnabled());

        select(running);
        // A running operation can be cancelled and its log shown, but it has no file to reveal.
        // Remove one stays enabled but does nothing to it.
        assertEquals(List.of(true, true, false, true), List.of(b[0].getEnabled(), b[1].getEnabled(), b[2].getEnabled(), b[3].getEnabled()));
        b[3].notifyListeners(SWT.Selection, null); // a running one is not removed
        assertEquals(2, session.getOperationTable().getTable().getItemCount());

        select(done);
        // The finished operation cannot be cancelled, but reveal is enabled because it set a file.
        assertEquals(List.of(false, true, true, true), List.of(b[0].getEnabled(), b[1].getEnabled(), b[2].getEnabled(), b[3].getEnabled()));
        b[1].notifyListeners(SWT.Selection, null);
        // The status log window is titled after the operation's name, and its first child Text
        // holds the logged lines.
        final Shell log = Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Status Log - export")).findFirst().get();
        assertEquals("wrote 2 rows", ((Text)log.getChildren()[0]).getText());
        log.dispose();
        b[2].notifyListeners(SWT.Selection, null); // its folder is gone: logged, nothing thrown

        // remove all keeps the running one; cancel stops it and the table going idle disables cancel
        final Operation other = session.getOperationManager().start(new Operation("other", op -> {}));
        spinUntil(() -> "Done".equals(state(other)));
        b[4].notifyListeners(SWT.Selection, null);
        // Removal reaches the table through the event loop, hence the wait.
        spinUntil(() -> session.getOperationTable().getTable().getItemCount() == 1);
        assertEquals(List.of(running), session.getOperationManager().getOperations());
        assertFalse(b[4].getEnabled());
        select(running);
        b[0].notifyListeners(SWT.Selection, null);
        // The cancelled state and the disabled cancel button both arrive asynchronously.
        spinUntil(() -> "Cancelled".equals(state(running)) && !b[0].getEnabled());
        select(running);
        // Now that it is cancelled rather than running, remove one does remove it, and the table
        // empties at once.
        b[3].notifyListeners(SWT.Selection, null);
        assertEquals(0, session.getOperationTable().getTable().getItemCount());
    }

    @Test
    void goingIdleAsTheWindowClosesTouchesNoDisposedButton() throws Exception {
        final Operation done = session.getOperationManager().start(new Operation("quick", op -> {}));
        spinUntil(() -> operationTabs().size() == 1 && "Done".equals(state(done)));
        // Calling this directly queues the idle listener's update before the shell is disposed,
        // forcing that update to run after disposal.
        session.getOperationTable().operationUpdated(done); // the idle listener queues its update
        session.getShell().dispose();
        // readAndDispatch returns false once the queue is empty. An exception from touching a
        // disposed button would escape here and fail the test.
        while (display.readAndDispatch()) {
            // the queued update runs after the tab's buttons are gone
        }
    }

    @Test
    void tabClosesReopensAndComesBackAfterRestart() throws Exception {
        final MenuItem view = viewOperations();
        view.notifyListeners(SWT.Selection, null);
        // A tab opened from View shows a close button.
        spinUntil(() -> operationTabs().size() == 1 && operationTabs().get(0).getShowClose());
        final OperationTable table = session.getOperationTable();
        final int selectionListeners = table.getTable().getListeners(SWT.Selection).length;
        operationTabs().get(0).dispose();
        // The table outlives its tab, and reopening reuses the same instance.
        assertFalse(table.isDisposed());
        view.notifyListeners(SWT.Selection, null);
        assertEquals(1, operationTabs().size());
        assertSame(table, session.getOperationTable());
        // the closed tab's listener went with it
        assertEquals(selectionListeners, table.getTable().getListeners(SWT.Selection).length);

        // The window's state is captured before disposal and restored through
        // PersistentState.fromMap into a new AppWindowComponent.
        final Map state = session.getState().toMap();
        session.getShell().dispose();
        session = ((AppWindowComponent)PersistentState.fromMap(state)).createAppWindow(new ParamMap("display", display));
        spinUntil(() -> operationTabs().size() == 1 && "Operations".equals(operationTabs().get(0).getText()));
        assertNotNull(session.getOperationTable());

        // a saved tab without its weights gets the default ones
        final OperationsTabState saved = new OperationsTabState(Map.of("wasMinimized", false));
        final OperationsTabPanel panel = saved.createPanel(new ParamMap("parent", folder(), "appWindow", session));
        assertEquals(List.of(1, 1), panel.getState().get("treeViewWeights"));
    }
}
