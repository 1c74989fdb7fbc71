package app.utils.connman;

import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.ClipboardHelper;
import t3.utils.actions.ActionBinder;
import t3.utils.actions.ActionId;
import t3.utils.actions.ActionRegistry;
import t3.utils.actions.Actions;
import t3.utils.features.FeatureFlags;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.prefs.PreferenceStore;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

/**
 * GUI to let the user select the connections to import.
 */
public class ImportDialog extends BaseDialog {

	protected ConnectionManager connectionManager;

	/**
	 * True if a file is currently being loaded.
	 */
	protected AtomicBoolean loadingFlag = new AtomicBoolean(false);

	/**
	 * List of connections that have been found in files or on the clipboard.
	 */
	protected final List loadedConnections = new ArrayList();

	/**
	 * List of connections found automatically on this computer.
	 */
	protected final List foundConnections = new ArrayList();

	/**
	 * All connections shown in the table: the loaded ones followed by the found ones.
	 */
	protected List visibleConnections = new ArrayList();

	/**
	 * Group path of each loaded connection, as parsed from the imported text.
	 */
	private final Map connectionGroups = new LinkedHashMap();
	Label messageLabel;

	protected ConnectionTreeView connectionTable;
	protected Label groupLabel;

	/**
	 * Group chosen as the parent of imported connections; null means the root level.
	 */
	protected ConnectionSettings selectedParent;
	Combo parentCombo;
	private ConnectionComboListener comboListener;

	/**
	 * Create the dialog.<BR>
	 * 
	 * @param shell
	 *            the parent shell.
	 */
	public ImportDialog(Shell shell, ConnectionManager connectionManager, ConnectionSettings selectedParent) {
		super(shell);

		setBlockOnOpen(true);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		setTitle("Import Connections");

		this.connectionManager = connectionManager;
		this.selectedParent = selectedParent;

		// Load connections found on this computer.
		if (connectionManager.supportsDragDrop()) {
			// Only a store that reports drag-and-drop support adds automatically found
			// connections. Otherwise the found list stays empty and the table shows only loaded
			// connections.
			foundConnections.addAll(connectionManager.getUnsortedItems());
		}
	}

	/**
	 * Rebuilds the combo. Index 0 is the root level and index i+1 is connection i of the window's
	 * list, so the combo listener maps a selection back with index - 1. A connection whose path
	 * cannot be built still gets an "<INVALID>" entry, which keeps that offset. If selectedParent
	 * is not in the list, the root entry stays selected.
	 */
	private void populateParentCombo()
	{
		parentCombo.removeAll();
		parentCombo.add("<root level>");
		parentCombo.select(0);

		List connectionList = this.connectionManager.getWindow().getGroups();

		for (int i = 0; i < connectionList.size(); i++) {
			ConnectionSettings connection = (ConnectionSettings)connectionList.get(i);
			try {
				parentCombo.add(connection.getPathNameFrom(connectionList));
				if (connection.equals(this.selectedParent)) {
					parentCombo.select(i+1);
				}
			}
			catch (IllegalStateException ise)
			{
				parentCombo.add("<INVALID>");
			}
		}

		// The listener gets the same list the entries were built from, so combo indexes and list
		// indexes line up. Each refresh replaces the listener of the refresh before.
		if (comboListener == null) {
			parentCombo.addDisposeListener((DisposeEvent e) -> parentCombo.removeAll());
		} else {
			parentCombo.removeSelectionListener(comboListener);
		}
		comboListener = new ConnectionComboListener(this, connectionList);
		parentCombo.addSelectionListener(comboListener);
	}

	void setSelectedParent(ConnectionSettings selectedParent) {
		this.selectedParent = selectedParent;
	}

	/**
	 * Create contents of the dialog.<BR>
	 * 
	 * @param parent
	 *            the parent control.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite containerComposite = (Composite) super.createDialogArea(parent);
		containerComposite.setLayout(LayoutBuilder.create().columns(2).margins(10, 10).build());
		containerComposite.setLayoutData(ExportDialogDefaults.createDialogLayout().build());

		groupLabel = new Label(containerComposite, SWT.NONE);
		groupLabel.setLayoutData(LayoutDataBuilder.newData()
				.grab(false, false)
				.span(1, 1)
				.align(SWT.FILL, SWT.CENTER).build());

		parentCombo = WidgetFactory.COMBO.create(containerComposite);
		parentCombo.setLayoutData(LayoutDataBuilder.fillData()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.span(1, 1).build());

		ToolBar menuBar = WidgetFactory.TOOLBAR.create(containerComposite);
		menuBar.setLayoutData(LayoutDataBuilder.fillData()
				.align(SWT.FILL, SWT.END)
				.span(2, 1)
				.grab(false, false).build());

		messageLabel = new Label(containerComposite, SWT.NONE);
		messageLabel.setLayoutData(LayoutDataBuilder.newData()
				.grab(true, false)
				.align(SWT.FILL, SWT.CENTER)
				.span(2, 1).build());
		messageLabel.setText("Please select connection settings to import:");

		ToolItem importFromClipboard = new ToolItem(menuBar, SWT.PUSH);
		importFromClipboard.setText("Import from &Clipboard");
		importFromClipboard.setImage(IconLoader.load(IconName.Paste));
		importFromClipboard.addSelectionListener(new ClipboardImportListener(this));

		ToolItem openFromFile = new ToolItem(menuBar, SWT.PUSH);
		openFromFile.setText("&Open Connection URI File");
		openFromFile.setImage(IconLoader.load(IconName.Open));
		openFromFile.addSelectionListener(new FileImportListener(this));

		connectionTable = new ConnectionTreeView(containerComposite, true);
		connectionTable.setLayoutData(LayoutDataBuilder.fillData()
				.align(SWT.FILL, SWT.FILL)
				.span(2, 1)
				.grab(true, true).build());
		// The table reads each loaded connection's group path from this map. It is the same map
		// instance that importConnections refills.
		connectionTable.setGroupPaths(connectionGroups);
		addSourceColumn();
		createContextMenu();

		final ActionBinder binder = new ActionBinder();
		// Space toggles the checked state of the selected rows. The check and remove actions check
		// or uncheck those rows.
		binder.withKeyCode(SWT.SPACE).onRun(() -> this.toggleSelectedChecked());
		binder.forAction(Actions.checkAction()).onRun(() -> this.setAllChecked(true));
		binder.forId(ActionId.GENERAL_REMOVE_ITEM).onRun(() -> this.setAllChecked(false));
		ActionRegistry.register(connectionTable.getTable(), binder);

		return containerComposite;
	}

	protected void createContextMenu() {
		final Menu contextMenu = new Menu(connectionTable.getTable());
		final MenuItem includeAll = new MenuItem(contextMenu, SWT.PUSH);
		includeAll.setText("Include in import");
		includeAll.addSelectionListener(new IncludeItemsListener(this));

		final MenuItem excludeAll = new MenuItem(contextMenu, SWT.PUSH);
		excludeAll.setText("Exclude from import");
		excludeAll.addSelectionListener(new ExcludeItemsListener(this));

		connectionTable.getTable().setMenu(contextMenu);
	}

	protected void addSourceColumn() {
		// Column showing where each connection was found.
		TableColumn sourceColumn = new TableColumn(connectionTable.getTable(), SWT.NONE);
		sourceColumn.setText("Source");
		((TableColumnLayout)connectionTable.getTable().getParent().getLayout()).setColumnData(sourceColumn, new ColumnWeightData(15));

		TableViewer viewer = connectionTable.getViewer();
		final TableViewerColumn column = new TableViewerColumn(viewer, sourceColumn);
		column.setLabelProvider(new ConnectionSourceLabelProvider(this));
	}

	private void showFoundMessage() {
		if (!foundConnections.isEmpty()) {
			messageLabel.setText("The following connection settings were found on your computer. " + "Please select connection settings to import:");
			messageLabel.getParent().layout(true, true);
		}
	}

	@Override
	public void refresh() {
		if (WidgetUtils.isDisposed(getShell())) {
			return;
		}

		// A new list is built instead of clearing the old one, so the viewer's previous input is
		// not changed before setInput.
		visibleConnections = new ArrayList();
		showFoundMessage();

		groupLabel.setText("Import into group: ");
		groupLabel.getParent().layout();

		populateParentCombo();

		visibleConnections.addAll(loadedConnections);
		visibleConnections.addAll(foundConnections);
		connectionTable.getViewer().setInput(visibleConnections);

		List<TableItem> tableItems = Arrays.asList(connectionTable.getTable().getItems());
		// A row starts checked when its connection has no source, has an empty source name, or has
		// a source enabled in the preferences.
		for (int i = 0; i < tableItems.size(); i++) {
			ConnectionSource source = ((ConnectionSettings)tableItems.get(i).getData()).getSourceType();
			boolean checked = (source == null || source.getSourceName().isEmpty() || PreferenceStore.getInstance().isSourceEnabled(source.getSourceName()));
			tableItems.get(i).setChecked(checked);
		}

		connectionTable.getTable().getParent().layout(true, true);
	}

	/**
	 * Parse a list of connections from some text and add them to the list of loaded connections. Refresh the dialog afterwards, so that they are
	 * visible in the list.
	 */
	protected void importConnections(String title, final String content) {
		// The finally block always clears loadingFlag, even if parsing throws, so a later file
		// import is not refused.
		try {
			int errorCount = 0;
			int connectionCount = 0;
			synchronized (loadedConnections) {
				// The map keeps the group paths of every parse, as loadedConnections keeps their
				// connections.
				Map parsed = this.connectionManager.parseUrlParams(content);
				connectionGroups.putAll(parsed);
				Collection connections = parsed.keySet();

				for (final ConnectionSettings connection : (Collection<ConnectionSettings>) connections) {
					// A null key is an entry that could not be parsed. It is counted and skipped.
					if (connection == null) {
						errorCount++;
						continue;
					}
					loadedConnections.add(connection);
					connectionCount++;
				}
				if (connectionCount > 0) {
					// syncExec refreshes the table and selects the new rows before this method
					// returns and the loading flag is cleared.
					Display.getDefault().syncExec(() -> {
						ImportDialog.this.refresh();
						connectionTable.getTable().setFocus();
						connectionTable.getViewer().setSelection(new StructuredSelection(connections.toArray()));
					});
				}
				else {
					// asyncExec lets the lock be released without waiting for the message box.
					// Nothing is shown if the parent shell is gone.
					Display.getDefault().asyncExec(() -> {
						Shell shell = getParentShell();
						if (shell != null && !shell.isDisposed()) {
							MessageDialog.openInformation(shell, "Import Connections", "No connections found");
						}
					});
				}
			}
		}
		finally {
			this.loadingFlag.set(false);
		}
	}

	protected void importFromClipboard() {
		String content = ClipboardHelper.getText();
		// A null result from the clipboard is treated as an empty clipboard.
		if (content == null) {
			MessageBoxes.showInfo(getShell(), "Import from Clipboard", "Clipboard is empty. Cannot import any connection from it.");
		}
		else {
			importConnections(null, content);
		}
	}

	protected void importFromFile() {
		// compareAndSet allows only one file load at a time. A second press while loading only
		// shows a message.
		if (!this.loadingFlag.compareAndSet(false, true)) {
			MessageDialog.openInformation(getShell(), "Import Connections", "Loading from file is still in progress");
			return;
		}

		Object result = WidgetUtils.openFileChooser(getShell(), "Import connections from file...", ExportDialogDefaults.FILTER_PATTERNS, ExportDialogDefaults.FILTER_NAMES, (Exception e) -> {
			Logger.error(e, "ImportDialog.fromFilePressed()");
			this.loadingFlag.set(false);
		}, this::importConnections);

		// A null result is taken as no file chosen, so the flag is cleared here. The error
		// callback clears it on failure, and importConnections clears it after a load.
		if (result == null) {
			this.loadingFlag.set(false);
		}
	}

	protected void setAllChecked(boolean value) {
		final TableItem[] selectedItems = connectionTable.getTable().getSelection();
		for (TableItem item : selectedItems) {
			item.setChecked(value);
		}
	}

	protected void toggleSelectedChecked() {
		for (TableItem item : connectionTable.getTable().getSelection()) {
			item.setChecked(!item.getChecked());
		}
	}

	protected void importChecked() {
		// Importing is refused while a file is loading, because visibleConnections is about to be
		// replaced.
		if (this.loadingFlag.get()) {
			MessageDialog.openInformation(getShell(), "Import Connections", "Loading from file is still in progress");
			return;
		}

		// Each checked row's connection is found in visibleConnections, whatever the rows' sort order.
		List<TableItem> tableItems = Arrays.asList(this.connectionTable.getTable().getItems());
		List<Integer> selectedItemsIndex = new ArrayList<>();
		tableItems.forEach(tableItem -> {
			if (tableItem.getChecked()) {
				selectedItemsIndex.add(this.visibleConnections.indexOf(tableItem.getData()));
			}
		});

		List selectedConnections = (List)selectedItemsIndex.stream().map(this.visibleConnections::get).collect(Collectors.toList());
		selectedConnections.forEach((Consumer<ConnectionSettings>) connection -> {
			// Each checked connection is renamed. For example, "Prod" becomes "Prod - imported on"
			// followed by the current date in the default locale's medium date style.
			connection.setName(MessageFormat.format("{0} - imported on {1,date}", connection.getName(), new Date()));
		});

		if (this.visibleConnections.isEmpty()) {
			MessageDialog.openInformation(getShell(), "Import Connections", "No connections to import");
		}
		else if (selectedConnections.isEmpty()) {
			MessageDialog.openInformation(getShell(), "Import Connections", "No connections selected");
		}
		else {
			// This also sets each selected connection's parent id to the group that will hold it.
			List groupList = buildImportList(this.selectedParent, selectedConnections, connectionGroups);

			// Insert the groups into the list before the actual connections.
			this.connectionManager.insertConnections(-1, groupList);
			this.connectionManager.insertConnections(-1, selectedConnections);

			// Report the new connections to the activity log.
			for (ConnectionSettings connection : (List<ConnectionSettings>)selectedConnections) {
				if (FeatureFlags.isActivityLogEnabled()) {
					ActivityLogger.log(ZonedDateTime.now(), "Connection Manager", connection.getName(), "Import", true);
				}
			}

			((List<ConnectionSettings>) this.visibleConnections).stream()
					.map(ConnectionSettings::getSourceType)
					.map(ConnectionSource::getSourceName)
					.forEach(PreferenceStore.getInstance()::addSource);
			// The source name of every visible connection is recorded, checked or not. The
			// preferences are saved before the dialog closes.
			PreferenceStore.getInstance().save();

			// Calls the base okPressed directly, because this class's okPressed leads back here.
			super.okPressed();
		}
	}

	/**
	 * Places each selected connection's parsed group path under parentFromCombo, where null means
	 * root. Groups that already exist in the window, or were created earlier in this loop, are
	 * reused. Returns only the new groups, each once, parents before children. Example: for the
	 * path [A, B] with A already at root, B is created under A and the connection's parent becomes
	 * B.
	 */
	private List buildImportList(ConnectionSettings parentFromCombo, List selectedConnections, Map connectionGroups) {
		List groupList = new ArrayList();
		// Groups created in this loop are also added here, so a later connection with the same
		// path reuses them instead of creating copies.
		List duplicateList = this.connectionManager.getWindow().getGroups();

		for (ConnectionSettings connection : (List<ConnectionSettings>)selectedConnections) {
			List groups = (List) connectionGroups.getOrDefault(connection, Collections.emptyList());

			// The groups are a path, where the first item should be a root item
			// (without parent) and all other ones have the path before them as parent.
			UUID parentId = null;

			if (parentFromCombo != null) {
				parentId = parentFromCombo.getId();
			}

			// Reuse the part of the path that already exists and create the rest.
			List matchingGroups = findExistingChain(parentId, groups, duplicateList);
			UUID parent = parentId;
			// With an empty path, the connection goes directly under parentId.
			if (!matchingGroups.isEmpty()) {
				parent = ((ConnectionSettings)matchingGroups.get(matchingGroups.size() - 1)).getId();
			}
			connection.setParentId(parent);

			// Avoid adding a duplicate path.
			matchingGroups.removeAll(duplicateList);
			// Existing groups came from duplicateList and were removed above, so only new groups
			// are added.
			groupList.addAll(matchingGroups);
			duplicateList.addAll(matchingGroups);
		}

		return groupList;
	}

	/**
	 * Find the given group path among the given connections, comparing name and parent UUID. Return the groups of the path that already exist,
	 * followed by newly created groups for the missing rest of the path.
	 */
	private List findExistingChain(final UUID parent, final List groups, final List connections) {

		// Starts as the whole path and loses its first entry for each level found. What remains is
		// the tail that is missing.
		List newConnections = new LinkedList(groups);
		List existingConnections = new ArrayList();
		UUID previousId = parent;

		for (String groupName : (List<String>) groups) {
			final UUID parentId = previousId;
			// A level matches a connection with the same parent id (null on both sides means root)
			// and the same name. The first match in list order wins.
			ConnectionSettings connection = ((List<ConnectionSettings>) connections)
					.stream()
					.filter(argument -> Objects.equals(parentId, argument.getParentId())).collect(Collectors.toList())
							.stream()
							.filter(argument -> groupName.equals(argument.getName()))
							.findFirst()
							.orElse(null);
			if (connection == null) {
				// The rest of the path does not exist yet.
				break;
			}
			existingConnections.add(connection);
			newConnections.remove(0);
			previousId = connection.getId();
		}

		// The missing tail is attached to the last group found, or to the given parent when no
		// level was found.
		existingConnections.addAll(createMissingConnections(newConnections, previousId));
		return existingConnections;
	}

	/**
	 * Given a (possibly reduced) list of groups, create for each one a new group connection, with the parent UUID set correctly.
	 */
	private List createMissingConnections(List missingGroups, UUID missingConnectionsParentId) {
		List list = new ArrayList();
		// The id of each new group becomes the parent of the next one, so the new chain nests in
		// path order.
		UUID parentId = missingConnectionsParentId;

		for (String group : (List<String>)missingGroups) {
			ConnectionSettings connection = this.connectionManager.createConnection();
			connection.setGroup(true);
			connection.setName(group);
			connection.setParentId(parentId);
			list.add(connection);

			// Each group is the parent of the next one.
			parentId = connection.getId();
		}
		return list;
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Import", true);
		if (PreferenceStore.getInstance().hasSkipOption()) {
			// The cancel button keeps CANCEL_ID whether it reads Skip or Cancel.
			createButton(parent, IDialogConstants.CANCEL_ID, "Skip", false);
		}
		else {
			createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		}
		// asyncExec defers the focus change until the current UI work is done, after the buttons
		// exist.
		Display.getDefault().asyncExec(() -> ImportDialog.this.getButton(OK).setFocus());
	}

	@Override
	protected void okPressed() {
		// The dialog closes only when importChecked reaches the base okPressed.
		importChecked();
	}

}
