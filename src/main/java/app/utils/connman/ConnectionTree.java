/*
 * Hosts the Connection Manager tree: an optional header with a tool bar, filter text and a count
 * label, then a filter bar, then a TreeViewer with four or five columns. The main constructor
 * builds the header before the columns, because the filter listener, the Escape handler and the
 * find action need both filterText and tree. createColumns wires the label providers, the
 * ConnectionComparator and the saved sort state. setConnections then supplies the input and keeps
 * expansion by node ID. Label providers call back into adjustForeground and read overlayProvider
 * whenever a cell is labelled.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.dataman.gui.filter.FilterBar;
import t3.dataman.gui.filter.FilterBarHost;
import t3.utils.Platform;
import t3.utils.actions.ActionBinder;
import t3.utils.actions.ActionId;
import t3.utils.actions.ActionRegistry;
import t3.utils.gui.FilterText;
import t3.utils.prefs.PreferenceStore;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;
import t3.utils.viewers.StyledLabelProvider;

/**
 * Base connection tree with an optional header holding a tool bar and a filter text.
 *
 */
public class ConnectionTree extends Composite {

    // Maps connection IDs to their corresponding AbstractConnectionNode.
    // Used by setSelectedConnections(Collection) to resolve stale references
    // to valid tree items before passing to StructuredSelection.
    Map<UUID, AbstractConnectionNode> connectionsByKey = new LinkedHashMap<>();

    /**
     * When set, any row it matches gets a thick bottom line from the paint listener; null turns
     * the marking off.
     */
    private Filter rowFilter;
    /**
     * Null keeps the default foreground; see adjustForeground.
     */
    private ColorProvider colorProvider;
    /**
     * Package-visible for ConnectionNameLabelProvider, which overlays the icon name returned here
     * on each row image.
     */
    OverlayIconProvider overlayProvider;
    private ToolBar toolBar;

    /**
     * When false, createHeader builds no filter text and no count label, so filterText stays null.
     */
    final boolean hasFilter;
    private final boolean hasToolBar;
    private final boolean hasShortcutColumn;
    FilterText filterText;
    /**
     * Created together with the filter text, so it is null whenever hasFilter is false.
     */
    Label countLabel;

    protected TreeViewer treeViewer;
    protected Tree tree;
    /**
     * Shared with SortColumnListener, which calls sortBy and refreshes the tree on header clicks.
     */
    protected ConnectionComparator sorter;
    private final String filterHint;
    /**
     * Style bits passed straight to the Tree, for example DEFAULT_STYLE plus SWT.CHECK when check
     * boxes are wanted.
     */
    private final int style;

    private FilterBarHost filterBar;

    /**
     * Default tree style.
     *
     * <pre>
     * MULTI | H_SCROLL | V_SCROLL | BORDER | FULL_SELECTION
     * </pre>
     */
    public static final int DEFAULT_STYLE = SWT.MULTI
        | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;

    /**
     * Created in createColumns. setConnections resets its cache, and getExpandedKeys reads its
     * unfiltered flag and its saved expansion set.
     */
    protected ConnectionTreeContentProvider contentProvider;

    /**
     * Main constructor; the other constructors chain down to it. createHeader must run before
     * createColumns, because the header comes first in child order and filterText must exist
     * before its listener is attached below.
     */
    public ConnectionTree(Composite parent, int style, String filterHint, boolean hasFilter,
        boolean hasToolbar, boolean hasShortcutColumn) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().margins(0, 0).build());
        this.filterHint = filterHint;
        this.style = style;
        this.hasFilter = hasFilter;
        this.hasToolBar = hasToolbar;
        this.hasShortcutColumn = hasShortcutColumn;

        createHeader(this);

        // Created after the header and before the tree host, so it sits between them in child
        // order.
        filterBar = new FilterBar(this, SWT.NONE);
        Composite treeAreaHost = new Composite(this, SWT.NONE);
        treeAreaHost.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        createColumns(treeAreaHost);

        // filterText exists only if createHeader built it, that is when hasFilter is true.
        if (!WidgetUtils.isNullOrDisposed(filterText)) {
            // Every filter change refreshes the viewer.
            filterText.addFilterListener(this::refreshTree);
        }

        // Escape anywhere in the shell clears an active filter, until this tree is disposed.
        Shell shell = getShell();
        // Does nothing unless filterText exists and holds an active filter; filterText is null
        // when hasFilter is false, hence the check.
        TraverseListener escapeListener = e -> {
            if (e.character == SWT.ESC) {
                if (!WidgetUtils.isNullOrDisposed(filterText)) {
                    if (filterText.getFilter().isPresent()) {
                        filterText.clearFilter();
                        refreshTree();
                        tree.setFocus();
                        // Cancels the key's default traversal for this event, so Escape only
                        // clears the filter.
                        e.doit = false;
                    }
                }
            }
        };
        shell.addTraverseListener(escapeListener);
        // Removing the listener on dispose stops the shell from calling into a disposed tree. The
        // shell check avoids touching a shell that is already disposed.
        addDisposeListener(e -> {
            if (!shell.isDisposed()) {
                shell.removeTraverseListener(escapeListener);
            }
        });

        // Find action on the tree moves the focus to the filter text
        ActionBinder ab = new ActionBinder();
        ab.bind(ActionId.FIND_REPLACE_OPEN_FIND).execute(() -> {
            if (!WidgetUtils.isNullOrDisposed(filterText)) {
                filterText.setFocus();
            }
        });
        // Registered on tree, which createColumns has already built by this point.
        ActionRegistry.register(tree, ab);
    }

    /**
     * Overridable hook, called by the filter listener, by both Escape handlers and by
     * FilterTextField.
     */
    protected void refreshTree() {
        treeViewer.refresh();
    }

    /**
     * Traced through the chain, this gives DEFAULT_STYLE without check boxes, the filter on, no
     * tool bar, no shortcut column and the standard hint.
     */
    public ConnectionTree(Composite parent) {
        this(parent, false, false);
    }

    public ConnectionTree(Composite parent, boolean checkBoxes, boolean hasShortcutColumn) {
        this(parent, checkBoxes, true, false, hasShortcutColumn);
    }

    public ConnectionTree(Composite parent, boolean checkBoxes, boolean filter, boolean toolbar,
        boolean showConnectShortcutColumn) {
        // checkBoxes adds SWT.CHECK to DEFAULT_STYLE.
        this(parent,
            DEFAULT_STYLE | (checkBoxes ? SWT.CHECK : SWT.NONE),
            filter,
            toolbar,
            showConnectShortcutColumn);
    }

    public ConnectionTree(Composite parent, boolean hasShortcutColumn) {
        this(parent, false, hasShortcutColumn);
    }

    public ConnectionTree(Composite parent, int style, boolean filter, boolean toolbar,
        boolean showConnectShortcutColumn) {
        // Supplies the default hint text for the filter field.
        this(parent, style, "Click here to filter connections", filter, toolbar, showConnectShortcutColumn);
    }

    /**
     * Initialize and build the content tree columns based on current configure settings.
     *
     * @param _parent a non null parent.
     */
    protected void createColumns(Composite _parent) {
        // Builds in this order: the tree and its columns, the column widths, the viewer and label
        // providers, row-filter painting, sorting, the content provider, then the layout and the
        // select-all binding. The shortcut column and its locals exist only when hasShortcutColumn
        // is set.
        this.tree = WidgetFactory.headedTree(_parent, style);

        TreeColumn treeColumnName = new TreeColumn(tree, SWT.NONE);
        treeColumnName.setText("Name");

        TreeColumn treeColumnDatabaseServer = new TreeColumn(tree, SWT.NONE);
        treeColumnDatabaseServer.setText("DB Server");

        TreeColumn treeColumnSecurity = new TreeColumn(tree, SWT.NONE);
        treeColumnSecurity.setText("Security");

        TreeColumn treeColumnLastAccessed = new TreeColumn(tree, SWT.NONE);
        treeColumnLastAccessed.setText("Last Accessed");

        TreeColumn treeColumnQuickConnectShortcut = null;
        if (hasShortcutColumn) {
            treeColumnQuickConnectShortcut = new TreeColumn(tree, SWT.NONE);
            treeColumnQuickConnectShortcut.setText("Shortcut");
        }

        // Fixed pixel widths of 165, 110, 200 and 110, plus 110 for the optional shortcut column.
        // They take effect only once the layout is set on the parent at the end.
        TreeColumnLayout treeLayout = new TreeColumnLayout();

        treeLayout.setColumnData(treeColumnName, new ColumnPixelData(165));
        treeLayout.setColumnData(treeColumnDatabaseServer, new ColumnPixelData(110));
        treeLayout.setColumnData(treeColumnSecurity, new ColumnPixelData(200));
        treeLayout.setColumnData(treeColumnLastAccessed, new ColumnPixelData(110));
        if (hasShortcutColumn) {
            treeLayout.setColumnData(treeColumnQuickConnectShortcut, new ColumnPixelData(110));
        }

        treeViewer = new TreeViewer(tree);

        contentProvider = new ConnectionTreeContentProvider(this);

        TreeViewerColumn nameViewerColumn = new TreeViewerColumn(treeViewer, treeColumnName);
        TreeViewerColumn serverViewerColumn = new TreeViewerColumn(treeViewer, treeColumnDatabaseServer);
        TreeViewerColumn securityViewerColumn = new TreeViewerColumn(treeViewer, treeColumnSecurity);
        TreeViewerColumn lastAccessedViewerColumn = new TreeViewerColumn(treeViewer, treeColumnLastAccessed);
        TreeViewerColumn quickConnectShortcutViewerColumn = null;
        if (hasShortcutColumn) {
            quickConnectShortcutViewerColumn = new TreeViewerColumn(treeViewer, treeColumnQuickConnectShortcut);
        }

        // Bind label providers to columns.

        ConnectionNameLabelProvider nameLabelProvider = new ConnectionNameLabelProvider(this);
        // On Linux each provider is wrapped for styled cell drawing; elsewhere it is set directly.
        // The same pattern repeats for every column.
        if (Platform.isLinux()) {
            nameViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(nameLabelProvider)));
        } else {
            nameViewerColumn.setLabelProvider(nameLabelProvider);
        }

        ConnectionServerLabelProvider serverLabelProvider = new ConnectionServerLabelProvider(this);
        if (Platform.isLinux()) {
            serverViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(serverLabelProvider)));
        } else {
            serverViewerColumn.setLabelProvider(serverLabelProvider);
        }

        ConnectionSecurityLabelProvider securityLabelProvider = new ConnectionSecurityLabelProvider(this);
        if (Platform.isLinux()) {
            securityViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(securityLabelProvider)));
        } else {
            securityViewerColumn.setLabelProvider(securityLabelProvider);
        }

        ConnectionLastAccessedLabelProvider lastAccessedLabelProvider = new ConnectionLastAccessedLabelProvider(this);
        if (Platform.isLinux()) {
            lastAccessedViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(lastAccessedLabelProvider)));
        } else {
            lastAccessedViewerColumn.setLabelProvider(lastAccessedLabelProvider);
        }

        if (hasShortcutColumn) {
            ConnectionShortcutLabelProvider quickConnectShortcutLabelProvider = new ConnectionShortcutLabelProvider(this);
            if (Platform.isLinux()) {
                quickConnectShortcutViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(quickConnectShortcutLabelProvider)));
            } else {
                quickConnectShortcutViewerColumn.setLabelProvider(quickConnectShortcutLabelProvider);
            }
        }

        // Bottom border for rows matched by the row filter
        tree.addListener(SWT.PaintItem, event -> {
            // PaintItem fires once per cell, so a matched row gets the line under every column.
            TreeItem item = (TreeItem) event.item;

            if (rowFilter != null && rowFilter.matches(item.getData())) {
                int columnWidth = tree.getColumn(event.index).getWidth();

                int oldWidth = event.gc.getLineWidth();

                // Draws a 4-pixel line, scaled by WidgetUtils, along the cell's bottom edge. The
                // old width is restored afterwards so later painting on the same GC is unaffected.
                event.gc.setLineWidth(WidgetUtils.scale(4));
                event.gc.drawLine(event.x, event.y + event.height, event.x + columnWidth, event.y + event.height);
                event.gc.setLineWidth(oldWidth);
            }
        });

        sorter = new ConnectionComparator(this);
        addSortListener(treeColumnName, SortField.NAME);
        addSortListener(treeColumnDatabaseServer, SortField.SERVER);
        addSortListener(treeColumnSecurity, SortField.SECURITY);
        addSortListener(treeColumnLastAccessed, SortField.LAST_ACCESSED);
        if (hasShortcutColumn) {
            addSortListener(treeColumnQuickConnectShortcut, SortField.QUICK_CONNECT_SHORTCUT);
        }
        // Saved preferences load after the comparator is attached. The viewer has no input until
        // setConnections, so nothing is sorted yet.
        treeViewer.setComparator(sorter);
        loadSortPreferences();

        // Puts the header sort indicator on the column that matches the restored field.
        switch (sorter.sortField) {
        default:
            break;
        case NAME:
            tree.setSortColumn(treeColumnName);
            break;
        case SERVER:
            tree.setSortColumn(treeColumnDatabaseServer);
            break;
        case SECURITY:
            tree.setSortColumn(treeColumnSecurity);
            break;
        case LAST_ACCESSED:
            tree.setSortColumn(treeColumnLastAccessed);
            break;
        case QUICK_CONNECT_SHORTCUT:
            tree.setSortColumn(treeColumnQuickConnectShortcut);
            break;
        }
        // If the restored direction is SWT.NONE, no arrow is shown.
        tree.setSortDirection(sorter.sortDirection);

        treeViewer.setContentProvider(contentProvider);
        treeViewer.refresh();

        // Apply the column widths
        _parent.setLayout(treeLayout);

        // Runs last, because the binding registers on the tree built above.
        bindSelectAll();
    }

    private void addSortListener(TreeColumn column, SortField sortField) {
        column.addSelectionListener(new SortColumnListener(this, sortField, column));
    }

    /**
     * Starts from the comparator's current values and replaces them only when the stored column
     * name parses. Example: stored "SERVER" with direction 0 gives field SERVER and keeps the
     * current direction. A null or unknown name keeps both values.
     */
    private void loadSortPreferences() {
        SortField sortField = sorter.sortField;
        int sortDirection = sorter.sortDirection;
        PreferenceStore prefs = PreferenceStore.getInstance();
        String name = prefs.getConnectionSortColumn();
        int direction = prefs.getConnectionSortDirection();
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null one; both fall to the catch below.
            sortField = SortField.valueOf(name);
            if (direction != 0) {
                sortDirection = direction;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            // use defaults
        }
        sorter.sortField = sortField;
        sorter.sortDirection = sortDirection;
    }

    /**
     * Called by SortColumnListener after each header click. It stores the enum name so that
     * loadSortPreferences can read it back with valueOf.
     */
    public void saveSortPreferences() {
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.setConnectionSortColumn(sorter.sortField.name());
        prefs.setConnectionSortDirection(sorter.getSortDirection());
        prefs.save();
    }

    public final FilterText getFilterText() {
        return filterText;
    }

    // Builds the header row holding the optional tool bar and filter text.
    private void createHeader(Composite _parent) {
        // Column count for the header grid: one for the tool bar and two for the filter text plus
        // the count label. Example: both enabled gives 3; filter only gives 2.
        int filterBarSize = 0;

        if (hasToolBar) {
            filterBarSize++;
        }

        if (hasFilter) {
            filterBarSize += 2;
        }

        Composite header = new Composite(_parent, SWT.NONE);
        header.setLayout(LayoutBuilder.create().extendedMargins(5, 5, 8, 4).numColumns(filterBarSize).build());
        header.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        if (hasToolBar) {
            toolBar = WidgetFactory.TOOL_BAR.create(header);
        }

        if (hasFilter) {
            // Given this tree so that FilterTextField can clear the filter, refresh and focus the
            // tree on traversal.
            filterText = new FilterTextField(this, header, filterHint, SWT.SEARCH);
            filterText.setToolTipText("Filter connections by name or by server.");
            {
                // Find action inside the filter text moves the focus back to the tree.
                ActionBinder ab = new ActionBinder();
                // With the find binding on the tree, the find action moves focus back and forth
                // between the tree and the filter text.
                ab.bind(ActionId.FIND_REPLACE_OPEN_FIND).handle(() -> tree.setFocus());
                ActionRegistry.register(filterText, ab);
            }
            filterText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            countLabel = new Label(header, SWT.NONE);
            countLabel.setText("Showing 0 of 0");
        }
    }

    protected void bindSelectAll() {
        // Select all rows on the select-all action; selectAll fires no event, so the selection listeners are told
        ActionBinder ab = new ActionBinder();
        ab.bind(ActionId.GENERAL_SELECT_ALL).execute(() -> {
            tree.selectAll();
            tree.notifyListeners(SWT.Selection, new Event());
        });
        ActionRegistry.register(getTree(), ab);
    }

    public final Tree getTree() {
        return tree;
    }

    public final TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public final FilterBarHost getFilterBar() {
        return filterBar;
    }

    /**
     * Only stored here; the paint listener reads it on each cell paint.
     */
    public void setRowFilter(Filter predicate) {
        rowFilter = predicate;
    }

    public void setColorProvider(ColorProvider colorProvider) {
        this.colorProvider = colorProvider;
    }

    public void setOverlayProvider(OverlayIconProvider overlayProvider) {
        this.overlayProvider = overlayProvider;
    }

    /**
     * Returns without doing anything if this composite or its tree is already disposed.
     */
    public void refreshViews() {
        if (isDisposed()) {
            return;
        }

        if (treeViewer != null && !tree.isDisposed()) {
            treeViewer.refresh();
        }
    }

    /**
     * Adjust the foreground color if needed.
     *
     * @param node target node.
     * @param currentColor current foreground color.
     * @return Color to use for the foreground color.
     */
    protected Color adjustForeground(Object node, Color currentColor) {
        // Without a colour provider the caller's colour is returned unchanged. Otherwise the
        // provider decides, given the node and that colour.
        Color result = currentColor;
        if (this.colorProvider != null) {
            result = this.colorProvider.colorFor(node, currentColor);
        }
        return result;
    }

    /**
     * Replaces the input and keeps expansion. IDs are collected before setInput discards the old
     * items, the ID map is rebuilt for later selection lookups, the content provider cache is
     * reset, and nodes whose IDs were expanded are expanded again.
     */
    public void setConnections(List<AbstractConnectionNode> conns) {
        Set<UUID> expandedKeys = collectExpandedKeys();
        connectionsByKey.clear();
        for (AbstractConnectionNode node : conns) {
            // A later node with an ID already in the map replaces the earlier entry.
            connectionsByKey.put(node.getId(), node);
        }
        contentProvider.resetCache();
        treeViewer.setInput(conns);
        restoreExpanded(conns, expandedKeys);
    }

    /**
     * Restores expanded tree nodes by filtering the input connections
     * whose IDs were previously expanded.
     *
     * @param conns      the input connections used to populate the tree
     * @param expandedIds the IDs of nodes that were previously expanded
     */
    public void restoreExpanded(List<AbstractConnectionNode> conns, Set<UUID> expandedIds) {
        // Only nodes in conns are candidates, and expanded IDs with no matching node are ignored.
        // An empty set passes an empty array to the viewer.
        List<Object> expanded = new ArrayList<>();
        for (AbstractConnectionNode node : conns) {
            if (expandedIds.contains(node.getId())) {
                expanded.add(node);
            }
        }
        treeViewer.setExpandedElements(expanded.toArray());
    }

    /**
     * Sets the selected connections in the tree viewer.
     *
     * <p>This method receives {@link AbstractConnectionNode} instances
     * (which may be detached from the live tree), maps them to corresponding
     * nodes currently in the tree using the stored {@link #connectionsByKey}
     * mapping, and then applies the selection and reveals each selected node.
     *
     * @param conns connections representing the nodes to select in the tree viewer
     */
    public void setSelectedConnections(Collection<AbstractConnectionNode> conns) {
        // Incoming nodes may be different instances from those in the tree, so each is matched by
        // ID. IDs not in connectionsByKey are skipped, and an empty result clears the selection.
        List<AbstractConnectionNode> resolved = new ArrayList<>();
        for (AbstractConnectionNode conn : conns) {
            AbstractConnectionNode node = connectionsByKey.get(conn.getId());
            if (node != null) {
                resolved.add(node);
            }
        }
        treeViewer.setSelection(new StructuredSelection(resolved));
        // Each resolved node is revealed after the selection is applied, which expands its parents
        // if needed.
        for (AbstractConnectionNode node : resolved) {
            treeViewer.reveal(node);
        }
    }

    /**
     * Collects the IDs of all currently expanded tree nodes.
     *
     * @return set of IDs from expanded {@link AbstractConnectionNode} elements
     */
    final Set<UUID> collectExpandedKeys() {
        Set<UUID> ids = new HashSet<>();
        // Returns an empty set before createColumns has built the viewer or once the tree is
        // disposed. Elements that are not nodes are skipped.
        if (treeViewer == null || tree.isDisposed()) {
            return ids;
        }
        for (Object el : treeViewer.getExpandedElements()) {
            if (el instanceof AbstractConnectionNode) {
                ids.add(((AbstractConnectionNode) el).getId());
            }
        }
        return ids;
    }

    public Set<UUID> getExpandedKeys() {
        // In the filtered branch the provider's set is returned as it is held, without a copy.
        if (contentProvider.unfiltered) {
            // Unfiltered mode: expose the current expanded state of the viewer.
            return collectExpandedKeys();
        } else {
            // Filtered mode: expose the expanded state kept by the content provider.
            return contentProvider.expandedBeforeFilter;
        }
    }
}
