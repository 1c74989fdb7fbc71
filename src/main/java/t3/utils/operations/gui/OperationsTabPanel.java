/*
 * Builds the operations tab: a toolbar of five buttons above the operation table, which the app
 * session owns and hands to each new tab. The constructor wires each button to its listener, moves
 * the table into this panel and registers selection, manager and idle listeners that keep button
 * enablement current. The dispose handler removes those listeners, marks the tab closed and
 * restores the window and the tree view weights captured at opening. Saved state holds only those
 * weights and the minimized flag.
 */
package t3.utils.operations.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.AppSession;
import t3.utils.Stateful;
import t3.utils.Platform;
import t3.utils.state.PersistentState;
import t3.utils.state.ParamMap;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.widgets.panels.WidgetPanel;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public final class OperationsTabPanel
extends    WidgetPanel
implements Stateful
{
    /**
     * The state-based constructor reads these keys back, and OperationsTabState's createPanel
     * writes defaults under the same literal strings, so the two must stay in step.
     */
    private static final String KEY_TREE_VIEW_WEIGHTS = "treeViewWeights";
    private static final String KEY_WAS_MINIMIZED     = "wasMinimized";

    private List       treeViewWeights;
    private boolean    wasMinimized;
    private AppSession appWindow;

    /**
     * Restores a tab from saved state, taking the parent and session from the parameter map. The
     * minimized flag is unboxed without a null check, so it relies on createPanel having stored
     * false when the key was missing.
     */
    OperationsTabPanel(
        final OperationsTabState state,
        final ParamMap           parms )
    {
        this((Composite)parms.get("parent"),
             (AppSession)parms.get("appWindow"),
             (List)state.get(KEY_TREE_VIEW_WEIGHTS),
             ((Boolean)state.get(KEY_WAS_MINIMIZED)).booleanValue());
    }

    // eclipse-formatter-off
    protected void attachShell() {
        this.appWindow.attachShell(getShell());
    }
    private OperationsTabPanel(
        final Composite    parent,
        final AppSession   appWindow,
        final List         treeViewWeights,
        final boolean      wasMinimized )
    {
        super(parent, SWT.NONE);
        this.appWindow        = appWindow;
        this.treeViewWeights  = treeViewWeights;
        this.wasMinimized     = wasMinimized;
        // Created before the controls because the toolbar and the table register it, and
        // RemoveAllListener calls it directly.
        this.focusListener = new WindowFocusListener(this, appWindow);

        setLayout(LayoutBuilder.create().numColumns(1).build());

        final Composite barPanel = new Composite(this, SWT.NONE);
        barPanel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        // The pad label in the first column grabs the spare width, which pushes the toolbar to the
        // right edge.
        barPanel.setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).spacing(3,1).margins(0,0,1,2).build());

        final Label pad = new Label(barPanel, SWT.NONE); // Pad
        pad.setBackground(barPanel.getBackground());
        pad.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        final ToolBar  bar = WidgetFactory.TOOL_BAR.create(barPanel);
        bar.setBackground(barPanel.getBackground());
        bar.addFocusListener(this.focusListener);
        final ToolItem stopTi = new ToolItem(bar, SWT.PUSH);
        stopTi.setToolTipText("Cancel operation");
        stopTi.setImage(IconLoader.get(IconName.Cancel));
        // The per-operation buttons start disabled; SelectionStateUpdater enables them once an
        // operation is selected.
        stopTi.setEnabled(false);
        stopTi.addSelectionListener(new CancelListener(this, appWindow));

        final ToolItem statusLogTi = new ToolItem(bar, SWT.PUSH);
        statusLogTi.setToolTipText("Show status log");
        statusLogTi.setImage(IconLoader.get(IconName.ShowStatusLog));
        statusLogTi.setEnabled(false);
        statusLogTi.addSelectionListener(new ShowStatusLogListener(this, appWindow));

        final ToolItem revealFileTi = new ToolItem(bar, SWT.PUSH);
        revealFileTi.setToolTipText(Platform.isMac() ? "Reveal in Finder" : "Open in File Explorer");
        revealFileTi.setImage(IconLoader.get(IconName.FilePicker));
        revealFileTi.setEnabled(false);
        revealFileTi.addSelectionListener(new RevealFileListener(this, appWindow));

        final ToolItem removeOneTi = new ToolItem(bar, SWT.PUSH);
        removeOneTi.setToolTipText("Remove one finished operation");
        removeOneTi.setImage(IconLoader.get(IconName.Broom));
        removeOneTi.setEnabled(false);
        // Gets all four per-operation buttons so it can disable them once the removed row leaves
        // nothing selected.
        removeOneTi.addSelectionListener(new RemoveOneListener(this, appWindow, stopTi, statusLogTi, revealFileTi, removeOneTi));

        final ToolItem removeAllTi = new ToolItem(bar, SWT.PUSH);
        removeAllTi.setImage(IconLoader.get(IconName.BroomMultiple));
        removeAllTi.setToolTipText("Remove all finished operations");
        // Enabled only if a table already exists and has rows, for example when the tab reopens
        // with two finished operations listed. Otherwise it waits for ToolbarStateUpdater to see
        // an operation added.
        removeAllTi.setEnabled(appWindow.getOperationTable() != null && appWindow.getOperationTable().getTable().getItems().length != 0);
        removeAllTi.addSelectionListener(new RemoveAllListener(this, appWindow));

        // <Operations table>
        OperationTable opTable = appWindow.getOperationTable();
        // The session keeps a single table: the first tab creates it, later tabs reuse it, and
        // setParent moves it into this panel.
        if ( opTable == null ) {
            opTable = appWindow.createOperationTable(this);
        }
        opTable.setParent(this);
        opTable.setLayoutData(LayoutDataBuilder.createFill().grab(true, true).build());
        opTable.addFocusListener(this.focusListener);

        // The table and the manager outlive this tab, so the dispose handler removes these again.
        this.selectionUpdater = new SelectionStateUpdater(this, revealFileTi, statusLogTi, stopTi, removeOneTi, appWindow);
        opTable.addOperationSelectionListener(this.selectionUpdater);

        this.toolbarUpdater = new ToolbarStateUpdater(this, removeAllTi, removeOneTi, revealFileTi, statusLogTi);
        appWindow.getOperationManager().addListener(this.toolbarUpdater);

        appWindow.showOperationsTab();

        addDisposeListener(event->
        {
            // During shutdown the table and session are being torn down as well, so the cleanup
            // and window restoring are skipped.
            if ( ! appWindow.isShuttingDown() ) {
                final OperationTable operationTable = appWindow.getOperationTable();
                if ( operationTable != null ) {
                    operationTable.removeFocusListener(this.focusListener);
                    operationTable.getTable().removeSelectionListener(this.selectionUpdater);
                    operationTable.removeIdleListener(this.idleListener);
                }
                appWindow.getOperationManager().removeListener(this.toolbarUpdater);
                appWindow.setOperationsTabOpen(false);
                appWindow.onOperationsTabClosed();
                // On macOS the window is minimized in a deferred run and then restored unless it
                // was minimized when the tab opened. On other platforms the flag picks minimize or
                // restore directly.
                if ( Platform.isMac() ) {
                    WidgetUtils.runDeferred(
                        ()->
                        {
                            appWindow.minimizeWindow();
                            if ( this.wasMinimized == false ) {
                                appWindow.restoreWindow();
                            }
                        });
                } else {
                    if ( this.wasMinimized ) {
                        appWindow.minimizeWindow();
                    } else {
                        appWindow.restoreWindow();
                    }
                }
                appWindow.restoreTreeViewWeights(treeViewWeights);
            }
        });

        // Assigned after the dispose handler is added, which is safe because that handler only
        // reads the field when it runs. When the table reports idle, the listener disables cancel
        // through runAsync and skips a button that is already disposed.
        this.idleListener =
            ()->
            {
                if ( ! WidgetUtils.isDisposed(stopTi) ) {
                    WidgetUtils.runAsync(()->WidgetUtils.setEnabled(stopTi, false));
                }
            };
        opTable.addIdleListener(this.idleListener);

        appWindow.setOperationsTabOpen(true);
    }
    /**
     * Factory for new tabs: it runs the wiring constructor and then calls initialize.
     */
    public static OperationsTabPanel create(
        final Composite    parent,
        final AppSession   appWindow,
        final List         treeViewWeights,
        final boolean      wasMinimized )
    {
        final OperationsTabPanel panel =  new OperationsTabPanel(parent, appWindow, treeViewWeights, wasMinimized);
        panel.initialize();
        return panel;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    private static final String TYPE_NAME = "OperationsTab";

    // eclipse-formatter-off
    public final OperationsTabState saveState() {
        final OperationsTabState state = new OperationsTabState();

        state.put(KEY_TREE_VIEW_WEIGHTS, this.treeViewWeights);
        state.put(KEY_WAS_MINIMIZED    , this.wasMinimized    );

        return state;
    }
    /**
     * Package-visible so that RemoveAllListener can call it. The three fields after it keep the
     * exact instances the dispose handler must unregister.
     */
    FocusListener focusListener;
    private SelectionStateUpdater selectionUpdater;
    private ToolbarStateUpdater toolbarUpdater;
    private Runnable idleListener;
    @Override
    public PersistentState getState() {
        return saveState();
    }
}
