/*
 * Shows the connections and groups in a filterable tree, with a toolbar, a context menu, drag and
 * drop and an optional license banner, and lets the user connect to, create, edit, delete, clone,
 * import and export entries. Callers supply data through setLicense, setConnections and
 * setConnectionProvider. The license must be set before the widgets are built, because
 * createDialogArea, initializeContents and updateToolbar read it without a null check. Button and
 * menu states are recomputed from a TreeSelectionState snapshot after each relevant change.
 * Connecting waits for the manager's future on a background thread and closes the dialog with OK
 * once a window handle comes back. Subclasses supply the manager, the state key, the feature
 * checks and the column-width storage.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.AppSession;
import t3.utils.BackgroundThread;
import t3.utils.Platform;
import t3.utils.StringChecks;
import t3.utils.actions.ActionBinder;
import t3.utils.actions.ActionId;
import t3.utils.actions.ActionRegistry;
import t3.utils.actions.Actions;
import t3.utils.analytics.Analytics;
import t3.utils.text.EscapeHelper;
import t3.utils.features.FeatureFlags;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.prefs.PreferenceStore;
import t3.utils.swt.ColorMenuFactory;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

public abstract class AbstractConnectionManager
extends t3.utils.gui.dialogs.BaseDialog
{
	/*
	 * Set when a connection has been opened from this dialog, null otherwise.
	 */
	protected ConnectionWindowHandle connection = null;

	/**
	 * Created in createDialogArea and null until then, which is why getSelectedConnection and
	 * setConnections check it before use.
	 */
	protected ConnectionTree treePanel;

	/**
	 * Toolbar buttons assigned in createDialogArea; their enabled state is recomputed by
	 * updateToolbar and setNewConnectionEnabled.
	 */
	private ToolItem newConnectionItem;
	private ToolItem newGroupItem;
	private ToolItem editItem;
	private ToolItem deleteItem;
	private ToolItem cloneItem;
	private ToolItem exportUriItem;
	private ToolItem importItem;
	private ToolItem exportItem;

	// Set of connections to pre populate the list with.
	protected List connections = null;

	/**
	 * Only created when the license is hidden, so it stays null in every other case.
	 */
	Composite licenseComposite;
	/**
	 * Dereferenced without a null check by updateToolbar, refreshTree, createDialogArea and
	 * isActionBlocked, so setLicense must be called before the dialog area is built.
	 */
	ConnectionRestrictions license;
	/**
	 * Held in a field so that setLicense can remove the same listener object it added; ignores
	 * notifications that arrive before the tree panel exists.
	 */
	private RestrictionsListener licenseListener = (restrictions) -> {
		if (treePanel != null) {
			treePanel.refreshViews();
		}
	};

	/**
	 * Maps a connection id to an already open window handle, or to null; getOpenConnection
	 * consults it before a new connection is started.
	 */
	private Function connectionProvider;

	/**
	 * Static, so the value is shared by every manager instance in the process.
	 */
	static String lastClipboardText;

	/**
	 * Applied once, asynchronously, after createDialogArea has built and filled the tree.
	 */
	private AbstractConnectionNode initialConnection;

	/**
	 * Gates the OK button, the Connect menu item and connect() itself.
	 */
	private boolean connectEnabled;

	/**
	 * Construct a connection manager dialog.
	 *
	 * @param shell the parent shell
	 */
	public AbstractConnectionManager(Shell shell)
	{
		super(shell);

		connectEnabled = true;
	}

	/**
	 * New Connection is always enabled. New Group is enabled unless the license is read-only with
	 * a nonzero restriction level. Edit needs exactly one selected row, group or not, because
	 * editing a group renames it. Delete and Export need any selection, and Clone, To URI and OK
	 * need one selected non-group. For example, one group plus one connection selected enables
	 * only Delete and Export.
	 */
	void updateToolbar(boolean newConnectionEnable)
	{
		// Can run from async callbacks after the dialog has closed; touching disposed widgets
		// would throw, so it returns early.
		if (WidgetUtils.isDisposed(getShell())) {
			return;
		}

		final TreeSelectionState state = new TreeSelectionState(this, newConnectionEnable);

		WidgetUtils.setEnabled(newConnectionItem, true);
		WidgetUtils.setEnabled(newGroupItem, !license.isReadOnly() || license.getRestrictionLevel() == 0);

		WidgetUtils.setEnabled(editItem, state.singleSelected);
		WidgetUtils.setEnabled(deleteItem, state.anySelected);
		WidgetUtils.setEnabled(cloneItem, state.singleSelected && !state.hasGroupSelected);
		WidgetUtils.setEnabled(exportItem, state.anySelected);

		WidgetUtils.setEnabled(exportUriItem, state.singleSelected && !state.hasGroupSelected);

		// OK also depends on connectEnabled, so a manager with connecting turned off never offers
		// the default button.
		getButton(IDialogConstants.OK_ID).setEnabled(state.singleSelected && !state.hasGroupSelected && getConnectEnabled());
	}

	/**
	 * Puts the list into the tree and then runs the hook that matches the license state. Both
	 * hooks are empty here, so only subclasses add behaviour.
	 */
	private void refreshTree(List list)
	{
		treePanel.setConnections(list);

		if (license.isHidden()) {
			onLicensed();
		} else {
			onNotLicensed();
		}
	}

	@Override
	protected void initializeContents()
	{
		// Fills the tree from the stored list, then restores the expanded groups saved under
		// getStateKey. The tree must already hold the items before their expansion can be
		// restored.
		Tree tree = treePanel.getTree();

		if (null != connections) {
			refreshTree(connections);
			treePanel.restoreExpanded(connections, PreferenceStore.get().getTreeState().getExpanded(getStateKey()));

			if (!connections.isEmpty()) {
				// Selects the first row, so the toolbar and OK button start with a usable single
				// selection when the list is not empty.
				tree.select(tree.getItem(0));
			}
		}
		updateToolbar(true);
		// Focus is moved to the tree only if something is selected, so keyboard actions bound to
		// the tree act on that row.
		if (tree.getSelectionCount() > 0) {
			tree.setFocus();
		}
		restoreColumnWidths();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Registered before the dialog area is built; it does nothing if the shell does not exist
		// yet.
		attachShellListener();

		Composite area = (Composite) super.createDialogArea(parent);

		// A size hint of 700 by 300 gives the initial width and height of the area, which grows
		// both ways with the shell.
		GridData data = LayoutDataBuilder.builder().grab(true, true).hint(700, 300).build();
		area.setLayoutData(data);

		GridLayout layout = LayoutBuilder.builder().margins(0, 0).spacing(0, 0).build();

		area.setLayout(layout);

		//
		// Add the toolbar.
		//

		Composite toolbarComposite = new Composite(area, SWT.NONE);
		GridLayout toolbarLayout = LayoutBuilder.builder().margins(0, 0).extendedMargins(10, 1, 8, 0).columns(1).build();
		toolbarComposite.setLayout(toolbarLayout);
		GridData toolbarData = LayoutDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).build();
		toolbarComposite.setLayoutData(toolbarData);

		ToolBar toolbar = WidgetFactory.TOOL_BAR.create(toolbarComposite);

		GridData toolbarBarData = LayoutDataBuilder.defaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build();
		toolbar.setLayoutData(toolbarBarData);

		newConnectionItem = new ToolItem(toolbar, SWT.PUSH);
		newConnectionItem.setText("&New " + "Connection");
		newConnectionItem.setImage(IconLoader.get(IconName.ConnectionManagerNewConnection));
		newConnectionItem.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_BUTTON");
		newConnectionItem.addSelectionListener(new NewConnectionListener(this));

		addToolbarSeparator(toolbar);

		newGroupItem = new ToolItem(toolbar, SWT.PUSH);
		newGroupItem.setText("New " + "Group");
		newGroupItem.setImage(IconLoader.get(IconName.ConnectionManagerNewGroup));
		newGroupItem.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_GROUP_BUTTON");
		newGroupItem.addSelectionListener(new AddGroupListener(this));

		// Off Mac, a visible separator item is placed between spacers; on Mac a fixed 25-pixel
		// spacer is used instead.
		if (!Platform.isMac()) {
			addToolbarSeparator(toolbar);
			new ToolItem(toolbar, SWT.SEPARATOR);
			addToolbarSeparator(toolbar);
		} else {
			WidgetUtils.addSpacer(toolbar, 25, false);
		}

		editItem = new ToolItem(toolbar, SWT.PUSH);
		editItem.setText("&Edit");
		editItem.setImage(IconLoader.get(IconName.ConnectionManagerEdit));
		// Edit, Delete and Clone start disabled until a selection exists. Export starts enabled,
		// but updateToolbar later ties it to the selection.
		WidgetUtils.setEnabled(editItem, false);
		editItem.addSelectionListener(new EditShortcutListener(this));

		addToolbarSeparator(toolbar);

		deleteItem = new ToolItem(toolbar, SWT.PUSH);
		deleteItem.setText("&Delete");
		deleteItem.setImage(IconLoader.get(IconName.ConnectionManagerDelete));
		WidgetUtils.setEnabled(deleteItem, false);
		deleteItem.addSelectionListener(new DeleteShortcutListener(this));

		addToolbarSeparator(toolbar);

		cloneItem = new ToolItem(toolbar, SWT.PUSH);
		cloneItem.setText("&Clone");
		cloneItem.setImage(IconLoader.get(IconName.ConnectionManagerClone));
		WidgetUtils.setEnabled(cloneItem, false);
		cloneItem.addSelectionListener(new DuplicateShortcutListener(this));

		if (!Platform.isMac()) {
			addToolbarSeparator(toolbar);
			new ToolItem(toolbar, SWT.SEPARATOR);
			addToolbarSeparator(toolbar);
		} else {
			WidgetUtils.addSpacer(toolbar, 25, false);
		}

		importItem = new ToolItem(toolbar, SWT.PUSH);
		importItem.setText("&Import");
		importItem.setImage(IconLoader.get(IconName.ConnectionManagerImportConnection));
		WidgetUtils.setEnabled(importItem, true);
		importItem.addSelectionListener(new ImportConnectionsListener(this));

		addToolbarSeparator(toolbar);

		exportItem = new ToolItem(toolbar, SWT.PUSH);
		exportItem.setText("E&xport");
		exportItem.setImage(IconLoader.get(IconName.ConnectionManagerExportConnection));
		WidgetUtils.setEnabled(exportItem, true);
		exportItem.addSelectionListener(new ExportShortcutListener(this));

		addToolbarSeparator(toolbar);

		exportUriItem = new ToolItem(toolbar, SWT.PUSH);
		exportUriItem.setText("To &URI");
		exportUriItem.setImage(IconLoader.get(IconName.ConnectionManagerExportToUri));
		exportUriItem.addSelectionListener(new ExportUriShortcutListener(this));

		//
		// Add the tree panel.
		//

		treePanel = createTreePanel(area);
		GridData treeData = LayoutDataBuilder.defaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build();
		treePanel.setLayoutData(treeData);

		treePanel.getFilterText().setToolTipText("Filter connections by name or by server.");

		// The tree is filled here as well as in initializeContents, so it shows the rows even
		// before initialization runs.
		if (connections != null) {
			treePanel.setConnections(connections);
		}

		Tree tree = treePanel.getTree();

		// Filtering changes which rows are visible, so toolbar state is recomputed after each
		// filter change.
		treePanel.getFilterText().addFilterListener(() -> updateToolbar(tree.getSelectionCount() >= 0));

		treePanel.setRowFilter(new LastItemFilter(this));

		Color highlight = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
		// Nodes the license allows get the dark-grey highlight; ConnectionColorProvider makes that
		// choice per row.
		treePanel.setColorProvider(new ConnectionColorProvider(this, highlight));

		tree.addSelectionListener(new TreeSelectionTracker(this, tree));
		tree.addMouseListener(new TreeDoubleClickListener(this));

		// The tree's default action connects to the selected entry, and the generic remove action
		// deletes the selected entries through the same confirmation as the toolbar.
		ActionBinder binder = new ActionBinder();
		binder.bind(Actions.defaultAction()).to(this::connectSelected);
		binder.bindAction(ActionId.GENERAL_REMOVE_ITEM).to(this::deleteConnections);
		ActionRegistry.install(tree, binder);

		TreeViewer tv = treePanel.getTreeViewer();
		Transfer[] transfers = new Transfer[] {
			TextTransfer.getInstance()
		};

		// Drag and drop move rows only, with the payload carried as text.
		tv.addDragSupport(DND.DROP_MOVE, transfers, createDragSourceListener());
		tv.addDropSupport(DND.DROP_MOVE, transfers, createDropTargetListener());

		// Context menu of the tree.
		Menu menu = new Menu(tree);
		// The listener is given the menu itself; populateContextMenu rebuilds a menu from scratch
		// for the current selection.
		tree.setMenu(menu);

		menu.addMenuListener(new MenuShownListener(this, menu));

		//
		// Banner about the connection limit of the license.
		//
		if (license.isHidden()) {
			licenseComposite = new Composite(area, SWT.WRAP);
			licenseComposite.setLayout(LayoutBuilder.builder().margins(5, 5).build());
			licenseComposite.setLayoutData(LayoutDataBuilder.builder().grab(true, false).build());

			Label licenseLabel = new Label(licenseComposite, SWT.WRAP);
			licenseLabel.setLayoutData(LayoutDataBuilder.builder().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).build());
			licenseLabel.setText(
					"If you require more than three connections for your non-commercial project, please "
							+ "get in touch with us and tell us more about your needs. We\u2019ll be more than "
							+ "happy to sort you out with a custom non-commercial license.\n");
		}

		// Deferred so the initial connection is selected once the tree has been built and filled;
		// selectConnections also refreshes the toolbar.
		WidgetUtils.asyncExec(area, () -> {
			if (initialConnection != null) {
				selectConnections(Collections.singletonList(initialConnection));
			}
		});

		return area;
	}

	/**
	 * Factory hook, so subclasses can supply their own tree panel.
	 */
	protected ConnectionTree createTreePanel(Composite area)
	{
		return new ConnectionTree(area);
	}

	/**
	 * Adds a 15-pixel spacer on Windows and a 10-pixel spacer on Mac; other platforms get no
	 * spacing.
	 */
	private void addToolbarSeparator(ToolBar toolbar)
	{
		if (Platform.isWindows()) {
			WidgetUtils.addSpacer(toolbar, 15, false);
		} else if (Platform.isMac()) {
			WidgetUtils.addSpacer(toolbar, 10, false);
		}
	}

	boolean autoSelect = true;

	private void attachShellListener()
	{
		// No listener is attached when the dialog has no shell yet.
		Shell shell = getShell();
		if (shell == null) {
			return;
		}

		shell.addShellListener(new ClipboardImportShellListener(this, shell));
	}

	final boolean isPrimaryManager()
	{
		return (this instanceof PrimaryConnectionManager);
	}

	/**
	 * Old items are disposed first, so rebuilding the same menu does not pile up duplicates. The
	 * enabling rules repeat those in updateToolbar, using a fresh TreeSelectionState.
	 */
	protected void populateContextMenu(Menu menu)
	{
		MenuItem[] dispose = menu.getItems();
		for (int j = 0; j < dispose.length; ++j) {
			dispose[j].dispose();
		}

		TreeSelectionState state = new TreeSelectionState(this, true);

		MenuItem openItem = new MenuItem(menu, SWT.PUSH);
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem editItem = new MenuItem(menu, SWT.PUSH);
		MenuItem deleteItem = new MenuItem(menu, SWT.PUSH);
		MenuItem dupItem = new MenuItem(menu, SWT.PUSH);

		openItem.setText("&Connect");
		editItem.setText("&Edit...");
		deleteItem.setText("&Delete...    ");
		dupItem.setText("&Clone...");

		openItem.setImage(IconLoader.get(IconName.Connect));
		editItem.setImage(IconLoader.get(IconName.DocumentEdit));
		deleteItem.setImage(IconLoader.get(IconName.Delete));
		dupItem.setImage(IconLoader.get(IconName.Duplicate));

		// Makes Connect the bold default entry of the menu.
		menu.setDefaultItem(openItem);
		openItem.addSelectionListener(new OpenItemListener(this));
		editItem.addSelectionListener(new EditActionListener(this));
		deleteItem.addSelectionListener(new DeleteActionListener(this));
		dupItem.addSelectionListener(new DuplicateActionListener(this));

		new MenuItem(menu, SWT.SEPARATOR);

		ActionMenuItem exportUriItem = new ActionMenuItem(menu, SWT.PUSH);
		ActionMenuItem exportItem = new ActionMenuItem(menu, SWT.PUSH);

		exportUriItem.setText("&To URI...");
		exportUriItem.updateLabel();

		exportItem.setText("&Export...");
		exportItem.updateLabel();

		exportUriItem.addSelectionListener(new ExportUriActionListener(this));
		exportItem.addSelectionListener(new ExportActionListener(this));

		WidgetUtils.setEnabled(exportUriItem, state.singleSelected && !state.hasGroupSelected);
		WidgetUtils.setEnabled(exportItem, state.anySelected);

		//
		// Colour menu for the selected node, if any.
		//
		final AbstractConnectionNode selected = getSelectedConnection();
		if (selected != null) {
			// Reloads the node's stored colours before the submenu shows them.
			selected.getColorStore().refresh();

			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem colorMenu = ColorMenuFactory.create(menu, new Consumer<Color>() {
				@Override
				public void accept(Color color) {
					// Colours the node and its branch through the manager, then redraws this tree,
					// the navigator and the session's views so they all show the new colour.
					getManager().colorBranch(selected, color);

					treePanel.refreshViews();

					AppSession.get().getNavigator().refresh();
					AppSession.get().refreshViews();
				}
			},
					new Runnable() {
						@Override
						public void run() {
							selected.getColorStore().refresh();
						}
					});
			WidgetUtils.setEnabled(colorMenu, state.singleSelected);
		}

		WidgetUtils.setEnabled(dupItem, (state.singleSelected && !state.hasGroupSelected));
		WidgetUtils.setEnabled(deleteItem, state.anySelected);
		WidgetUtils.setEnabled(editItem, state.singleSelected);

		WidgetUtils.setEnabled(openItem, (state.singleSelected && !state.hasGroupSelected) && getConnectEnabled());
	}

	public void setInitialConnection(AbstractConnectionNode conn)
	{
		initialConnection = conn;
	}

	public void setConnectEnabled(boolean enabled)
	{
		connectEnabled = enabled;
	}

	public boolean getConnectEnabled()
	{
		return connectEnabled;
	}

	/**
	 * Replaces the tree selection and recomputes button states to match it.
	 */
	public void selectConnections(Collection connections)
	{
		treePanel.setSelectedConnections(connections);
		updateToolbar(true);
	}

	protected ProgressDialog createProgressDialog()
	{
		return new ProgressDialog(getShell());
	}

	/**
	 * Keeps its own copy of the list. Before the tree exists it only stores that copy, which
	 * initializeContents and createDialogArea use later. After that it refills the tree, selects
	 * the given node if there is one, and refreshes the toolbar.
	 */
	public void setConnections(List list, AbstractConnectionNode selectedConnection)
	{
		this.connections = new ArrayList(list);

		if (treePanel == null) {
			return;
		}

		refreshTree(list);

		if (selectedConnection != null) {
			// Guarded by the null check, because List.of rejects null elements.
			treePanel.setSelectedConnections(List.of(selectedConnection));
		}

		updateToolbar(true);
	}

	public void setConnectionList(List list)
	{
		setConnections(list, null);
	}

	public ConnectionWindowHandle getWindowHandle()
	{
		return connection;
	}

	public ConnectionRestrictions getLicense()
	{
		return license;
	}

	/**
	 * Moves the shared listener from the old license to the new one, so restriction changes from a
	 * replaced license no longer redraw the tree.
	 */
	public void setLicense(ConnectionRestrictions config)
	{
		if (license != null) {
			license.removeRestrictionsListener(licenseListener);
		}

		license = config;

		if (license != null) {
			license.addRestrictionsListener(licenseListener);
		}
	}

	public void setConnectionProvider(Function provider)
	{
		this.connectionProvider = provider;
	}

	/**
	 * Used while a connection attempt is running, so the user cannot start another one; it does
	 * nothing once the shell is disposed.
	 */
	void setNewConnectionEnabled(boolean active)
	{
		if (WidgetUtils.isDisposed(getShell())) {
			return;
		}

		WidgetUtils.setEnabled(newConnectionItem, active);
	}

	protected DragSourceListener createDragSourceListener()
	{
		return new ConnectionDragSource(this);
	}

	protected DropTargetListener createDropTargetListener()
	{
		return new ConnectionDropTarget(this, treePanel.getTreeViewer());
	}

	/**
	 * Linear scan over the stored list that returns the first node with an equal id, or null. A
	 * null id matches a node whose own id is null.
	 */
	protected AbstractConnectionNode findConnectionById(UUID id)
	{
		for (Iterator iter = connections.iterator(); iter.hasNext();) {
			AbstractConnectionNode item = (AbstractConnectionNode) iter.next();
			if (Objects.equals(id, item.getId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Comparison is case-insensitive and ignores surrounding spaces, and only groups under the
	 * same parent count. For example, " Prod " under the root matches an existing root group
	 * "PROD". The name "<root level>" is reserved at the top level, and a null name is never
	 * taken.
	 */
	final boolean isNameTaken(UUID parent, String name)
	{
		if (name == null) {
			return false;
		}
		name = name.trim().toLowerCase();
		if (parent == null && "<root level>".equals(name)) {
			return true;
		}
		for (Iterator i = connections.iterator(); i.hasNext();) {
			final AbstractConnectionNode node = (AbstractConnectionNode) i.next();
			// Only groups need to be checked
			if (node.isGroup() && Objects.equals(parent, node.getParentId())
					&& name.equals(node.getName().trim().toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	protected List getGroups()
	{
		// Returns a new list holding only the group nodes, in stored order.
		return (List) connections.stream().filter(n -> ((AbstractConnectionNode) n).isGroup()).collect(Collectors.toList());
	}

	/**
	 * Walks up the parent chain of source and returns true when some ancestor has the target's id,
	 * so the source itself is not counted. For example, with A at the root, B under A and C under
	 * B, isDescendant(C, A) looks up B and then A, and returns true.
	 */
	protected boolean isDescendant(AbstractConnectionNode source, AbstractConnectionNode target) throws IllegalStateException
	{
		if (target == null) {
			return false;
		}

		AbstractConnectionNode parent = source;
		while (parent != null) {
			AbstractConnectionNode node = findConnectionById(parent.getParentId());
			// A node that is its own parent would make this loop endless.
			if (node == parent) {
				Logger.error("Connection is its own parent: " + parent.getId() + " " + parent.getParentId());
				throw new IllegalStateException("Connection is its own parent: " + parent.getId() + " " + parent.getParentId());
			}

			if (node != null && Objects.equals(node.getId(), target.getId())) {
				return true;
			}

			parent = node;
		}
		return false;
	}

	/*
	 * Creates a connection in the selected group, or in the group of the
	 * selected connection.
	 */
	protected AbstractConnectionNode createNewConnection()
	{
		if (isActionBlocked("new-connection")) {
			return null;
		}

		UUID defaultGroup = null;
		AbstractConnectionNode item = getSelectedConnection();
		if (item != null) {
			if (item.isGroup()) {
				defaultGroup = item.getId();
			} else {
				defaultGroup = item.getParentId();
			}
		}

		return getManager().addNewConnection(defaultGroup);
	}

	/**
	 * Builds the confirmation text from the selection. A single group shows only its name, a
	 * single connection also shows its label and type, and any other count, including zero, shows
	 * the plural message.
	 */
	protected void deleteConnections()
	{
		List selection = getSelectedConnections();
		String message;
		if (selection.size() == 1) {
			if (((AbstractConnectionNode) selection.get(0)).isGroup()) {
				message = String.format("You are about to permanently delete:%n[\"%s\"] %n%nAre you sure?", ((AbstractConnectionNode) selection.get(0)).getName());
			} else {
				message = String.format("You are about to permanently delete:%n[\"%s\" %s %s] %n%nAre you sure?", ((AbstractConnectionNode) selection.get(0)).getName(), ((AbstractConnectionNode) selection.get(0)).formatLabel(false), ((AbstractConnectionNode) selection.get(0)).getTypeLabel());
			}
		} else {
			message = "You are about to permanently delete " + selection.size() + " selected items.\n\nAre you sure?";
		}
		boolean deleteResult = MessageDialog.openConfirm(getShell(), "Delete Connection(s)?", message);
		if (deleteResult) {
			getManager().removeConnections(selection);
		}
		// Each selected item is logged with the dialog's result, so cancelled deletions are
		// recorded too when the activity log is on.
		for (Iterator it = selection.iterator(); it.hasNext();) {
			AbstractConnectionNode c = (AbstractConnectionNode) it.next();
			if (FeatureFlags.isActivityLogEnabled()) {
				ActivityLogger.log(ZonedDateTime.now(), "Connection Manager", c.getName(), (c.isGroup() ? "Delete Group" : "Delete Connection"), deleteResult);
			}
		}
	}

	/**
	 * Acts only on exactly one selected node; the license check comes after the selection check.
	 */
	protected void cloneConnection()
	{
		List list = getSelectedConnections();
		if (list.size() != 1) {
			return;
		}

		AbstractConnectionNode item = (AbstractConnectionNode) list.get(0);

		if (isActionBlocked("clone-connection")) {
			return;
		}

		getManager().cloneConnection(item.getId());
	}

	protected void editConnection()
	{
		final AbstractConnectionNode item = getSelectedConnection();

		// With nothing selected it only resets the toolbar.
		if (item == null) {
			updateToolbar(false);
			return;
		}

		// Groups have no connection settings, so editing a group means renaming it.
		if (item.isGroup()) {
			renameGroup(item);
			return;
		}

		if (isConnectionActionBlocked("edit-connection", item)) {
			return;
		}

		// When the edited connection is open, the navigator and session connections are refreshed
		// so they show the current settings.
		if (getManager().isConnected(item.getId())) {
			AppSession.get().getNavigator().refresh();
			AppSession.get().refreshConnections();
		}
	}

	private void renameGroup(AbstractConnectionNode group)
	{
		// The validator returns a non-null message for blank input, which keeps the dialog's OK
		// button disabled.
		InputDialog newGroup = new RenameConnectionDialog(this, getShell(),
				"Rename Connection Group", "Please enter the new name of this connection group:",
				"", new IInputValidator() {
					@Override
					public String isValid(String newText) {
						return newText.trim().isEmpty() ? "" : null;
					}
				}, group);
		if (newGroup.open() != Window.OK) {
			return;
		}
		String newName = newGroup.getValue();
		if (StringChecks.isBlank(newName)) {
			return;
		}
		// The name is escaped before the duplicate check, so it is compared in the same escaped
		// form in which it is stored.
		newName = EscapeHelper.DEFAULT.escape(newName.trim());
		if (isNameTaken(group.getParentId(), newName)) {
			MessageDialog.openInformation(getShell(), "Rename Connection Group",
					"A group by the name of '" + newName + "' already exists at this level.");
			return;
		}
		getManager().renameConnection(group, newName);
		treePanel.refreshViews();
	}

	/*
	 * Shortcut method to open the currently selected connection. If the selected
	 * item is a connection group, no further action is taken.
	 */
	protected void connectSelected()
	{
		// Returns silently unless exactly one non-group node is selected.
		final AbstractConnectionNode item = getDefaultConnection();
		if (item != null) {
			Analytics.INSTANCE.logOpenedConnectionFromConnectionManagerList();
			connect(item);
		}
	}

	/**
	 * Disables the toolbar and New Connection for the whole attempt. Every path either re-enables
	 * them or closes the dialog. An existing window handle is wrapped as a completed future, so
	 * both cases share the same wait-and-close path below.
	 */
	protected void connect(final AbstractConnectionNode item)
	{
		if (!getConnectEnabled()) {
			return;
		}

		updateToolbar(false);
		setNewConnectionEnabled(false);

		Future future = null;
		try {
			if (isConnectionActionBlocked("connect-connection", item)) {
				updateToolbar(true);
				setNewConnectionEnabled(true);
				return;
			}

			// This local shadows the field; the field is assigned only on the background thread
			// once the future completes.
			ConnectionWindowHandle connection = getOpenConnection(item);
			if (connection != null) {
				future = ConcurrentUtils.constantFuture(connection);
			} else {
				ProgressDialog progress = createProgressDialog();

				// Cancelling the progress dialog resets the manager's executor, which drops the
				// pending connect task.
				progress.onCancel(() -> {
					getManager().resetExecutor();
				});

				// When the progress dialog closes, the toolbar is restored, but only if this
				// dialog is still open.
				progress.onClose(() -> {
					if (!WidgetUtils.isDisposed(getShell())) {
						updateToolbar(true);
						setNewConnectionEnabled(true);
					}
				});
				progress.setConnection(item);
				future = getManager().connect(item, ConnectionOrigin.CONNECT, progress);
			}
		} catch (Exception ex) {
			Logger.error(ex, "Unexpected Exception while attempting to connect.");
		}

		if (future != null) {
			final Future f = future;
			// Waiting on the future here keeps the UI thread free while the connection is made.
			new BackgroundThread(() -> {
				try {
					connection = (ConnectionWindowHandle) f.get();
					// SWT widgets may only be touched on the UI thread, so the result is handled
					// there. A handle closes the dialog with OK, and a null result re-enables the
					// controls.
					Display.getDefault().asyncExec(() -> {
						if (connection != null) {
							setReturnCode(OK);
							close();
						} else {
							updateToolbar(true);
							setNewConnectionEnabled(true);
						}
					});
				} catch (InterruptedException | ExecutionException ex) {
					Logger.error(ex);
				}
			}, "ConnectionManagerWindow::beginConnect.getConnection").start();
		} else {
			updateToolbar(true);
			setNewConnectionEnabled(true);
		}
	}

	private ConnectionWindowHandle getOpenConnection(AbstractConnectionNode item)
	{
		// Without a provider this always returns null, so every attempt opens a new connection.
		ConnectionWindowHandle connection = null;
		if (connectionProvider != null) {
			connection = (ConnectionWindowHandle) connectionProvider.apply(item.getId());
		}
		return connection;
	}

	/**
	 * Responsible for initiating the connection specified by the currently
	 * selected node in the tree. If the selected node is a connection group
	 * no further action is performed.
	 */
	@Override
	protected void okPressed()
	{
		connectSelected();
	}

	/**
	 * Preference key under which this manager's expanded tree groups are saved and restored.
	 */
	protected abstract String getStateKey();

	@Override
	public boolean close()
	{
		// State is saved before super.close, which disposes the widgets it reads from.
		PreferenceStore.get().getTreeState().setExpanded(getStateKey(), treePanel.getExpandedKeys());
		saveColumnWidths();
		return super.close();
	}

	@Override
	protected void cancelPressed()
	{
		// If we are in the process of trying to connect, cancel the connecting task only.
		Logger.debug("Cancel pressed. manager is connection: {0}", getManager().hasPendingTasks());
		// While a connection is pending, Cancel stops only that task and leaves the dialog open;
		// otherwise it closes the dialog.
		if (getManager().hasPendingTasks()) {
			getManager().resetExecutor();
			updateToolbar(true);
			setNewConnectionEnabled(true);
		} else {
			super.cancelPressed();
		}
	}

	/**
	 * A LinkedHashMap keyed by id removes duplicates and keeps selection order. Groups are
	 * expanded into their descendants, so selecting group G and a connection C inside G exports C
	 * once.
	 */
	protected void exportSelected()
	{
		List selection = getSelectedConnections();

		Map contents = new LinkedHashMap();
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			AbstractConnectionNode node = (AbstractConnectionNode) iter.next();
			if (node.isGroup()) {
				List descendants = AbstractConnectionNode.findDescendants(node, connections);
				for (Iterator descendantIter = descendants.iterator(); descendantIter.hasNext();) {
					AbstractConnectionNode descendant = (AbstractConnectionNode) descendantIter.next();
					if (!contents.containsKey(descendant.getId())) {
						contents.put(descendant.getId(), descendant);
					}
				}
			} else {
				if (!contents.containsKey(node.getId())) {
					contents.put(node.getId(), node);
				}
			}
		}

		ExportConnectionsDialog dlg = new ExportConnectionsDialog(getShell(), getManager());
		dlg.addConnections(contents.values());

		dlg.open();
	}

	protected void restoreState(int width, Map stateTable)
	{
	}

	/**
	 * The import target is the selected group, or the parent of the selected connection. It is
	 * null for a root-level connection or when nothing is selected.
	 */
	protected void openImportDialog(final AbstractConnectionNode item)
	{
		AbstractConnectionNode group = null;

		if (item != null) {
			if (item.isGroup()) {
				group = item;
			} else {
				group = findConnectionById(item.getParentId());
			}
		}

		new ImportDialog(getShell(), getManager(), group).open();
	}

	/*
	 * Opens the URI dialog for the current connection.
	 */
	protected void exportUri()
	{
		// Does nothing unless exactly one node is selected.
		final List selection = getSelectedConnections();
		if (selection.size() == 1) {
			final UriExportDialog dialog = new UriExportDialog(getShell());
			dialog.setConnection((AbstractConnectionNode) selection.get(0));
			dialog.setManager(getManager());
			dialog.setTitleText("Export URI");
			dialog.open();
		}
	}

	protected abstract ConnectionManager getManager();

	// -----------------------------------------------------------------------------------------
	// Licensing
	// -----------------------------------------------------------------------------------------

	final boolean isActionBlocked(String featureId)
	{
		if (license.isHidden()) {
			return !isFeatureAvailable(featureId);
		}
		return false;
	}

	/**
	 * Checks features only for nodes the license allows; for any other node the action is never
	 * blocked here.
	 */
	protected boolean isConnectionActionBlocked(String featureId, AbstractConnectionNode node)
	{
		if (license.isAllowed(node)) {
			return !isFeatureAvailable(featureId);
		}
		return false;
	}

	protected abstract boolean isFeatureAvailable(String featureId);

	protected void onNotLicensed()
	{
	}

	protected void onSelectionChanged()
	{
	}

	protected void onLicensed()
	{
	}

	// -----------------------------------------------------------------------------------------
	// Selection
	// -----------------------------------------------------------------------------------------

	protected final List getSelectedConnections()
	{
		// Casts each selected element, so the tree must hold only connection nodes; the result is
		// a new list.
		return (List) treePanel.getTreeViewer().getStructuredSelection().toList().stream().map(x -> (AbstractConnectionNode) x).collect(Collectors.toList());
	}

	// The first element of the current selection
	final AbstractConnectionNode getSelectedConnection()
	{
		// Null before the tree exists, and null when the selection is empty.
		if (treePanel == null) {
			return null;
		}
		return (AbstractConnectionNode) treePanel.getTreeViewer().getStructuredSelection().getFirstElement();
	}

	// -----------------------------------------------------------------------------------------
	// Default Button
	// -----------------------------------------------------------------------------------------

	protected final AbstractConnectionNode getDefaultConnection()
	{
		// Returns the node that OK and the default action act on: one selected connection, never a
		// group.
		TreeSelectionState state = new TreeSelectionState(this, true);
		if (state.singleSelected && !state.hasGroupSelected) {
			return getSelectedConnection();
		}
		return null;
	}

	// -----------------------------------------------------------------------------------------
	// Export / Import
	// -----------------------------------------------------------------------------------------

	protected boolean canExport()
	{
		// Export needs a selection that holds at least one non-group node.
		TreeSelectionState state = new TreeSelectionState(this, true);
		return state.anySelected && !state.allGroupsSelected;
	}

	// -----------------------------------------------------------------------------------------
	// Column Settings
	// -----------------------------------------------------------------------------------------

	private void saveColumnWidths()
	{
		Tree tree = treePanel.getTree();
		if (WidgetUtils.isDisposed(tree)) {
			return;
		}

		// Widths are keyed by column header text, for example {"Name": 200}.
		Map columnSettings = new HashMap();
		TreeColumn[] columns = tree.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columnSettings.put(columns[i].getText(), columns[i].getWidth());
		}

		// Subclasses decide where the widths are stored.
		PreferenceStore preferences = PreferenceStore.get();
		storeColumnWidths(columnSettings, preferences);
		// Saved immediately, so the widths persist even if the store is not written elsewhere.
		preferences.save();
	}

	private void restoreColumnWidths()
	{
		Map savedSettings = loadColumnWidths(PreferenceStore.get());
		// An empty map means nothing was saved, and the default widths stay as they are.
		if (savedSettings.isEmpty()) {
			return;
		}

		if (WidgetUtils.isDisposed(treePanel.getTree())) {
			return;
		}

		TreeColumn[] columns = treePanel.getTree().getColumns();
		// Columns are matched by header text; a column with no saved entry keeps its current
		// width.
		for (int i = 0; i < columns.length; i++) {
			Integer width = (Integer) savedSettings.get(columns[i].getText());
			if (width != null) {
				columns[i].setWidth(width.intValue());
			}
		}
	}

	/*
	 * Store column settings to the preference store.
	 */
	protected abstract void storeColumnWidths(Map columnSettings, PreferenceStore preferences);

	/*
	 * Load column settings. Return an empty map if no settings exist.
	 */
	protected abstract Map loadColumnWidths(PreferenceStore preferences);

}
