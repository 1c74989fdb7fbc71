/*
 * Builds a five-column table (icon, name, DB server, security, path) for connection nodes. Each
 * column has its own label provider, and each provider is given this view so it can read the
 * view's package-level fields. The row filter does not hide rows; a paint listener underlines the
 * rows it accepts. The setters only store state that providers and the painter read while drawing,
 * so changes show after refreshTable or a repaint.
 */
package app.utils.connman;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.actions.ActionBinder;
import t3.utils.actions.ActionId;
import t3.utils.actions.ActionRegistry;
import t3.utils.gui.TreeTableBase;
import t3.utils.viewers.TableViewerSetup;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

/**
 * Table view that lists connections
 *
 */
public class ConnectionTreeView extends TreeTableBase {

    /**
     * Used only for underlining. When it is null, no row is underlined.
     */
    private ItemFilter rowFilter;
    /**
     * Package-level so ConnectionIconLabelProvider can read it. When it is null, icons get no
     * overlay.
     */
    OverlayKeyProvider overlayProvider;

    boolean sortable = true;

    /**
     * Stored as a raw Function by setConnectionLookup, which declares it as a lookup from UUID.
     */
    Function connectionLookup;
    Map groupPaths;

    public ConnectionTreeView(Composite parent) {
        super(parent);
    }

    public ConnectionTreeView(Composite parent, boolean showCheckboxes) {
        super(parent, showCheckboxes);
    }

    public ConnectionTreeView(Composite parent, boolean showCheckboxes, boolean linesVisible, boolean isPrimary) {
        super(parent, showCheckboxes, linesVisible, isPrimary);
    }

    /**
     * Set the row filter for the table
     *
     * @param rowFilter the row filter for the table
     */
    public void setRowFilter(ItemFilter rowFilter) {
        this.rowFilter = rowFilter;
    }

    /**
     * Set the overlay key provider
     *
     * @param overlayProvider the overlay key provider
     */
    public void setOverlayProvider(OverlayKeyProvider overlayProvider) {
        this.overlayProvider = overlayProvider;
    }

    /**
     * Refresh the table
     */
    public void refreshTable() {
        // Both checks return quietly, so a call after the widget is gone does nothing.
        if (isDisposed()) {
            return;
        } else if (viewer == null || table.isDisposed()) {
            return;
        }
        viewer.refresh();
    }

    /**
     * Set the lookup of a connection by its id, which the Path column resolves parents with.
     */
    public void setConnectionLookup(Function<UUID, ?> connectionLookup) {
        this.connectionLookup = connectionLookup;
    }

    public void setGroupPaths(Map groupPaths) {
        this.groupPaths = groupPaths;
    }

    @Override
    protected void createControl(Composite parent, boolean showCheckboxes) {
        // The table is created before the columns, because each column attaches to this table
        // instance.
        if (showCheckboxes) {
            this.table = WidgetFactory.CHECKBOX_TABLE.create(parent);
        } else {
            this.table = WidgetFactory.PLAIN_TABLE.create(parent);
        }
        // The icon column gets no header text.
        TableColumn iconColumn = new TableColumn(table, SWT.NONE);
        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText("Name");

        TableColumn dbColumn = new TableColumn(table, SWT.NONE);
        dbColumn.setText("DB Server");

        TableColumn securityColumn = new TableColumn(table, SWT.NONE);
        securityColumn.setText("Security");

        TableColumn pathColumn = new TableColumn(table, SWT.NONE);
        pathColumn.setText("Path");

        // The weights are relative. They sum to 2+20+15+25+30 = 122, so Path gets 30/122 (about a
        // quarter of the width) and the icon column gets 2/122.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(iconColumn, new ColumnWeightData(2));
        layout.setColumnData(nameColumn, new ColumnWeightData(20));
        layout.setColumnData(dbColumn, new ColumnWeightData(15));
        layout.setColumnData(securityColumn, new ColumnWeightData(25));
        layout.setColumnData(pathColumn, new ColumnWeightData(30));

        this.viewer = new TableViewer(this.table);
        // With ArrayContentProvider, the input is an array or collection, and each element becomes
        // one row.
        viewer.setContentProvider(new ArrayContentProvider());

        TableViewerColumn iconColumnViewer = new TableViewerColumn(viewer, iconColumn);
        TableViewerColumn nameColumnViewer = new TableViewerColumn(viewer, nameColumn);
        TableViewerColumn dbColumnViewer = new TableViewerColumn(viewer, dbColumn);
        TableViewerColumn securityColumnViewer = new TableViewerColumn(viewer, securityColumn);
        TableViewerColumn pathColumnViewer = new TableViewerColumn(viewer, pathColumn);

        iconColumnViewer.setLabelProvider(new ConnectionIconLabelProvider(this));
        nameColumnViewer.setLabelProvider(new ServerNameLabelProvider(this));
        dbColumnViewer.setLabelProvider(new DbServerLabelProvider(this));
        securityColumnViewer.setLabelProvider(new SecurityLabelProvider(this));
        pathColumnViewer.setLabelProvider(new ConnectionPathLabelProvider(this));

        // underline rows accepted by the row filter
        this.table.addListener(
            SWT.PaintItem,
            event -> {
                TableItem item = (TableItem) event.item;
                // The filter is read at paint time, so a newly set filter applies on the next
                // repaint.
                ItemFilter highlighter = rowFilter;
                if (highlighter == null || !highlighter.accepts(item.getData())) {
                    return;
                }
                // The line runs along the bottom edge of the cell (y + height) for the column's
                // full width.
                int columnWidth = table.getColumn(event.index).getWidth();
                int lineWidth = event.gc.getLineWidth();
                // The GC's line width is saved and restored afterwards, so later drawing on the
                // same GC is not thickened.
                event.gc.setLineWidth(WidgetUtils.scale(4));
                event.gc.drawLine(event.x, event.y + event.height, event.x + columnWidth, event.y + event.height);
                event.gc.setLineWidth(lineWidth);

            }
        );

        new TableViewerSetup(viewer, new ConnectionColumnComparator(this));
        // TableColumnLayout only sizes the columns when it is the layout of the table's parent
        // composite.
        parent.setLayout(layout);

        registerSelectAllAction();
    }

    @Override
    protected void registerSelectAllAction() {
        // Binds the general select-all action to the table's selectAll and registers the binding
        // on the view's action control.
        ActionBinder binder = new ActionBinder();
        binder.bind(
            ActionId.GENERAL_SELECT_ALL
        ).to(table::selectAll);
        ActionRegistry.register(getActionControl(), binder);
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }
}
