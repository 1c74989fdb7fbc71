package t3.dataman.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionWindowHandle;
import app.utils.connman.DefaultConnectionManager;
import t3.common.lic.dialog.LicenseDialog;
import app.utils.connman.ServerConnection;
import org.bson.Document;
import t3.dataman.gui.index.IndexCreateTab;
import t3.dataman.gui.index2.IndexSpec;
import t3.dataman.mongodb.app.MongoAppService;
import t3.utils.convert.DocumentValues;
import t3.compare.core.CompareDialog;
import t3.compare.core.ComparisonResult;
import t3.utils.CacheUtils;
import t3.utils.Stateful;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.operations.OperationManager;
import t3.utils.operations.gui.OperationTable;
import t3.utils.operations.gui.OperationsTabPanel;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;
import t3.utils.ui.tabs.ContentTab;
import t3.utils.ui.tabs.ContentTabFolder;

/**
 * The main window: menu bar, toolbar, and a sash with the navigator tree beside the content tab folder. Its
 * state (bounds, sash weights, the open Stateful tabs) is saved through {@link AppWindowComponent}.
 */
public class AppSession implements SubTab {

  static final long REFRESH_PERIOD_MILLIS = 30_000;

  private static AppSession current;

  private final Display display;
  private final Shell shell;
  final Menu menuBar;
  final Menu fileMenu;
  final ToolBar toolBar;
  final SashForm sash;
  private final Navigator navigator;
  final TabManager tabManager;
  private final List<Runnable> onClose = new ArrayList<>();
  private MongoAppService mongoService;
  private final Timer refreshTimer = new Timer("periodic-refresh", true);
  private final OperationManager operationManager = new OperationManager();
  private OperationTable operationTable;
  private Shell operationTableHolder;
  private Shell activeShell;
  private boolean operationsTabOpen;
  private boolean shuttingDown;

  AppSession(AppWindowComponent factory, ParamMap params) {
    display = Display.getDefault();
    shell = new Shell(display, SWT.SHELL_TRIM);
    shell.setText("DataMan");
    shell.setLayout(new GridLayout(1, false));

    menuBar = new Menu(shell, SWT.BAR);
    shell.setMenuBar(menuBar);
    fileMenu = addMenu("&File");
    MenuItem connect = new MenuItem(fileMenu, SWT.PUSH);
    connect.setText("&Connect...");
    connect.addListener(SWT.Selection, e -> openConnectionManager());
    MenuItem exit = new MenuItem(fileMenu, SWT.PUSH);
    exit.setText("E&xit");
    exit.addListener(SWT.Selection, e -> shell.close());
    MenuItem operations = new MenuItem(addMenu("&View"), SWT.PUSH);
    operations.setText("&Operations");
    operations.addListener(SWT.Selection, e -> openOperationsTab());

    toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
    toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    ToolItem connectItem = new ToolItem(toolBar, SWT.PUSH);
    connectItem.setText("Connect");
    connectItem.setImage(IconLoader.get(IconName.Connect));
    connectItem.addListener(SWT.Selection, e -> openConnectionManager());
    addToolItem("Aggregate", new AggregateToolbarListener(this));
    addToolItem("SQL", new SqlToolbarListener(this));
    addToolItem("Map-Reduce", new MapReduceToolbarListener(this));
    addToolItem("Schema", new SchemaToolbarListener(this));
    addToolItem("Compare", new CompareToolbarListener(this));

    sash = new SashForm(shell, SWT.HORIZONTAL);
    sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    navigator = new Navigator(sash);
    Menu navigatorMenu = new Menu(navigator.getTree());
    navigator.getTree().setMenu(navigatorMenu);
    navigatorMenu.addMenuListener(new IndexMenuListener(this, navigatorMenu));
    ContentTabFolder folder = new ContentTabFolder(sash, SWT.BORDER);
    tabManager = new TabManager(folder);
    TransformDialog.addMenuItem(this);
    MenuItem myLicense = new MenuItem(addMenu("&Help"), SWT.PUSH);
    myLicense.setText("My &License...");
    myLicense.addListener(SWT.Selection, e -> LicenseDialog.show(shell, false));

    restoreWindow(factory);
    current = this;
    shell.addListener(SWT.Dispose, e -> close());
    operationManager.addListener(new OperationListener() { // a started operation opens the operations tab
      public void operationAdded(Operation op) { display.syncExec(() -> openOperationsTab()); }
      public void operationUpdated(Operation op) {}
      public void operationRemoved(Operation op) {}
      public void operationsCleared() {}
    });
    refreshTimer.schedule(new PeriodicRefreshTask(this), REFRESH_PERIOD_MILLIS, REFRESH_PERIOD_MILLIS);
  }

  /** A new menu of the menu bar. */
  Menu addMenu(String text) {
    MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
    item.setText(text);
    Menu menu = new Menu(shell, SWT.DROP_DOWN);
    item.setMenu(menu);
    return menu;
  }

  /** A new button of the toolbar. */
  ToolItem addToolItem(String text, SelectionListener listener) {
    ToolItem item = new ToolItem(toolBar, SWT.PUSH);
    item.setText(text);
    item.addSelectionListener(listener);
    return item;
  }

  /** Bounds, sash weights, tabs and the selected tab from the saved state; defaults when it holds none. */
  private void restoreWindow(AppWindowComponent state) {
    List bounds = (List) state.get("bounds");
    if (bounds != null && bounds.size() == 4) {
      shell.setBounds((Integer) bounds.get(0), (Integer) bounds.get(1), (Integer) bounds.get(2),
          (Integer) bounds.get(3));
    } else {
      shell.setBounds(display.getPrimaryMonitor().getClientArea()); // first start: the whole screen
    }
    if (Boolean.TRUE.equals(state.get("maximized"))) {
      shell.setMaximized(true);
    }
    List weights = (List) state.get("sashWeights");
    if (weights != null && weights.size() == 2) {
      sash.setWeights((Integer) weights.get(0), (Integer) weights.get(1));
    } else {
      sash.setWeights(1, 3);
    }
    List tabs = (List) state.get("tabs");
    List<ContentTab> restored = new ArrayList<>();
    if (tabs != null) {
      for (Object tabState : tabs) {
        restored.add(restoreTab((Map) tabState));
      }
    }
    Integer selected = (Integer) state.get("selectedTab");
    if (selected != null && restored.get(selected) != null) { // after a restored operations tab shows itself
      ContentTab tab = restored.get(selected);
      display.asyncExec(() -> {
        if (!tab.isDisposed()) {
          tabManager.showTab(tab);
        }
      });
    }
  }

  /** The restored tab, null when it could not be restored. */
  private ContentTab restoreTab(Map tabState) {
    PersistentState state = PersistentState.fromMap(tabState);
    if (state == null) {
      return null;
    }
    ContentTabFolder folder = tabManager.getTabFolder();
    ContentTab tab = tabManager.createTab(folder, false);
    try {
      SubTab content = PersistentState.restore(state,
          new ParamMap("parent", folder, "appWindow", this, "tabItem", tab));
      if (tab.getControl() == null && content instanceof Control) {
        tab.setControl((Control) content);
      }
    } catch (RuntimeException ex) {
      Logger.error(ex, "Could not restore a tab of type " + state.getType());
      tab.dispose();
      return null;
    }
    return tab;
  }

  /** The running main window. */
  public static AppSession get() {
    return current;
  }

  /** The running main window, null before it is made. */
  public static AppSession current() {
    return current;
  }

  public Shell getShell() {
    return shell;
  }

  public Navigator getNavigator() {
    return navigator;
  }

  /** Runs the action when the main window closes. */
  public void addOnClose(Runnable action) {
    onClose.add(action);
  }

  /** Drops the cached licence state after a licence change. */
  public void invalidateSession() {
    CacheUtils.clearCache();
  }

  /** Shows the window again under the current licence state, which its views read from the licence manager. */
  public void refreshSession() {
    refresh(shell);
  }

  /** Opens the Connection Manager; the connection opened there is shown in the navigator. */
  public void openConnectionManager() {
    ConnectionWindowHandle handle = DefaultConnectionManager.getInstance().openWindow(shell,
        id -> navigator.findConnection((UUID) id));
    if (handle != null && !navigator.getConnections().contains(handle)) {
      navigator.addConnection(handle);
    }
  }

  /** Shows again the views that show the connections' settings, such as their colours. */
  public void refreshViews() {
    navigator.refresh();
  }

  /** Reads the open connections again after their stored settings changed. */
  public void refreshConnections() {
    navigator.refresh();
  }

  /** Shows again what may have changed (the navigator's connections and collections). */
  public void refresh(Shell shell) {
    navigator.refresh();
  }

  /** Called by the timer on its own thread: the refresh runs on the UI thread. */
  void periodicRefresh() {
    if (!display.isDisposed()) {
      display.asyncExec(() -> {
        if (!shell.isDisposed()) {
          refresh(shell);
        }
      });
    }
  }

  /** Opens an aggregation tab for the collection selected in the navigator. */
  public void openAggregation(ContentTabFolder folder) {
    CollectionTabs.openAggregation(tabManager, folder, navigator);
  }

  /** Opens a SQL query tab for the SQL connection selected in the navigator. */
  public void openSqlQuery(ContentTabFolder folder) {
    CollectionTabs.openSqlQuery(tabManager, folder, navigator);
  }

  /** Opens a map-reduce tab for the collection selected in the navigator. */
  public void openMapReduce(ContentTabFolder folder) {
    CollectionTabs.openMapReduce(tabManager, folder, navigator);
  }

  /** Opens a schema tab for the collection selected in the navigator. */
  public void openSchema() {
    CollectionTabs.openSchema(tabManager, tabManager.getTabFolder(), navigator);
  }

  /** Compare: the comparison chosen in the dialog opens its result tab, where it runs. */
  public void openCompare() {
    CompareDialog dialog = new CompareDialog(shell, null);
    if (dialog.open() == Window.OK) {
      new ComparisonResultHandler(this).handleComparisons(dialog.getSourceConnection(),
          dialog.getTargetConnection(), new ComparisonResult(List.of(dialog.getConfig())));
    }
  }

  /** View → Operations: opens the operations tab, or shows the open one. */
  public void openOperationsTab() {
    if (operationsTabOpen) {
      showOperationsTab();
      return;
    }
    ContentTab tab = tabManager.createTab(tabManager.getTabFolder(), true);
    int[] weights = sash.getWeights();
    tab.setControl(OperationsTabPanel.create(tabManager.getTabFolder(), this,
        new ArrayList<>(Arrays.asList(weights[0], weights[1])), shell.getMinimized()));
  }

  /** Selects the operations tab, closable, once its panel is in place, and brings the window up. */
  public void showOperationsTab() {
    display.asyncExec(() -> {
      for (CTabItem item : shell.isDisposed() ? new CTabItem[0] : tabManager.getTabFolder().getItems()) {
        Control panel = item.getControl();
        if (panel instanceof OperationsTabPanel && item.getData("operations") == null) {
          item.setData("operations", panel);
          item.setText("Operations");
          item.setShowClose(true);
          item.addListener(SWT.Dispose, e -> panel.dispose());
        }
        if (panel instanceof OperationsTabPanel) {
          tabManager.getTabFolder().setSelection(item);
          shell.setMinimized(false);
        }
      }
    });
  }

  public OperationTable getOperationTable() {
    return operationTable;
  }

  public OperationTable createOperationTable(Composite parent) {
    return operationTable = new OperationTable(parent, operationManager);
  }

  public OperationManager getOperationManager() {
    return operationManager;
  }

  public Optional<Operation> getSelectedOperation() {
    return operationTable == null ? Optional.empty() : operationTable.getSelectedOperation();
  }

  public Optional<Operation> getSelectedOperationForRemoval() {
    return getSelectedOperation();
  }

  public boolean isShuttingDown() {
    return shuttingDown;
  }

  public void setOperationsTabOpen(boolean open) {
    operationsTabOpen = open;
  }

  /** The closed tab's panel is being disposed: the shared table moves to a hidden shell and lives on. */
  public void onOperationsTabClosed() {
    if (operationTable != null && !operationTable.isDisposed()) {
      operationTableHolder = operationTableHolder != null ? operationTableHolder : new Shell(shell);
      operationTable.setParent(operationTableHolder);
    }
  }

  public void minimizeWindow() {
    shell.setMinimized(true);
  }

  public void restoreWindow() {
    shell.setMinimized(false);
  }

  public void restoreTreeViewWeights(List weights) {
    if (weights != null && weights.size() == 2) {
      sash.setWeights((Integer) weights.get(0), (Integer) weights.get(1));
    }
  }

  /** The MongoDB work run for the tabs (index builds). */
  public MongoAppService getMongoService() {
    if (mongoService == null) {
      mongoService = new MongoAppService(getOperationManager());
    }
    return mongoService;
  }

  /**
   * Opens an index tab on the collection: for a new index when indexName is null, else the named
   * index as the server lists it, ready to be re-created.
   */
  public IndexCreateTab openIndexTab(ServerConnection conn, String db, String coll, String indexName) {
    ContentTabFolder folder = tabManager.getTabFolder();
    ContentTab tab = tabManager.createTab(folder, false);
    tab.setText(indexName == null ? "Add Index: " + coll : "Modify Index: " + indexName);
    IndexCreateTab content = IndexCreateTab.create(folder, this, indexName == null, conn, db, coll, indexName, tab);
    content.registerTab();
    if (indexName != null) {
      for (Document index : conn.getDatabase(db).getCollection(coll).listIndexes()) {
        if (indexName.equals(index.getString("name"))) {
          IndexSpec spec = new IndexSpec();
          spec.parseKeys(DocumentValues.fromBson(index));
          content.loadModel(spec);
        }
      }
    }
    tabManager.showTab(tab);
    return content;
  }

  /** The shell that holds the focused tab. */
  public void setActiveShell(Shell activeShell) {
    this.activeShell = activeShell;
  }

  public void focusShell(Shell shell) {
    setActiveShell(shell);
  }

  public void attachShell(Shell shell) {
    setActiveShell(shell);
  }

  @Override
  public PersistentState getState() {
    return new AppWindowComponent(this);
  }

  /** Writes the window's bounds, sash weights, the states of its Stateful tabs and which of them is selected. */
  @Override
  public void saveTabState(PersistentState state) {
    Rectangle bounds = shell.getMaximized() ? null : shell.getBounds();
    if (bounds != null) {
      state.put("bounds", new ArrayList<>(Arrays.asList(bounds.x, bounds.y, bounds.width, bounds.height)));
    }
    state.put("maximized", shell.getMaximized());
    int[] weights = sash.getWeights();
    state.put("sashWeights", new ArrayList<>(Arrays.asList(weights[0], weights[1])));
    List tabs = new ArrayList();
    for (CTabItem item : tabManager.getTabFolder().getItems()) {
      if (item.getControl() instanceof Stateful && ((Stateful) item.getControl()).isStateful()) {
        PersistentState tabState = ((Stateful) item.getControl()).getState();
        if (tabState != null) {
          if (item == tabManager.getTabFolder().getSelection()) {
            state.put("selectedTab", tabs.size());
          }
          tabs.add(tabState.toMap());
        }
      }
    }
    state.put("tabs", tabs);
  }

  /** Stops the refresh and runs the actions given to addOnClose. */
  private void close() {
    shuttingDown = true;
    operationManager.shutdown();
    refreshTimer.cancel();
    for (Runnable action : onClose) {
      try {
        action.run();
      } catch (RuntimeException ex) {
        Logger.error(ex, "Close action failed");
      }
    }
    if (current == this) {
      current = null;
    }
  }
}
