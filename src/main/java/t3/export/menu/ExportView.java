/*
 * Shows comparison differences in two tabs. One tab is a table of fields that an export offers;
 * the other lists each differing pair with its key, status and differing fields. Both tables are
 * refilled by setDifferences. The fields list is the viewer's input, so every change to it is
 * followed by a refresh. The context menu listener and the "Show differences" button listener
 * receive this view; addFields and removeFields and the package-visible folder and table give them
 * access to it.
 */
package t3.export.menu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import compare.config.FieldMatch;
import compare.config.MatchType;
import t3.compare.engine.results.ComparisonResult;

/**
 * The differences of a comparison in two tabs: the fields an export of the differences offers
 * (edited through the table's context menu) and the pairs that differ, with their differing
 * fields.
 */
public class ExportView {

    final TabFolder tabFolder;
    final Table table;
    private final TableViewer viewer;
    private final Table differencesTable;
    /**
     * The viewer's own input: editing this list and refreshing is how rows change.
     */
    private final List<FieldMatch> fields = new ArrayList<>();

    public ExportView(Composite parent) {
        tabFolder = new TabFolder(parent, SWT.TOP);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite fieldsPage = new Composite(tabFolder, SWT.NONE);
        fieldsPage.setLayout(new GridLayout(1, false));
        viewer = new TableViewer(fieldsPage, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText("Differing field");
        column.getColumn().setWidth(300);
        column.setLabelProvider(new FieldNameLabelProvider(this));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(fields);
        Menu menu = new Menu(table);
        table.setMenu(menu);
        menu.addMenuListener(new ContextMenuListener(this, menu));
        Button show = new Button(fieldsPage, SWT.PUSH);
        show.setText("Show differences");
        show.addSelectionListener(new SelectTabListener(this));
        TabItem fieldsTab = new TabItem(tabFolder, SWT.NONE);
        fieldsTab.setText("Fields");
        fieldsTab.setControl(fieldsPage);

        differencesTable = new Table(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
        differencesTable.setHeaderVisible(true);
        for (String title : new String[] { "Key", "Status", "Differing fields" }) {
            TableColumn c = new TableColumn(differencesTable, SWT.NONE);
            c.setText(title);
            // The "Differing fields" column is wider (400) than the key and status columns (150).
            c.setWidth(title.equals("Differing fields") ? 400 : 150);
        }
        TabItem differencesTab = new TabItem(tabFolder, SWT.NONE);
        differencesTab.setText("Differences");
        differencesTab.setControl(differencesTable);
    }

    /**
     * Shows the pairs that are not equal, and offers their differing fields for export.
     */
    public void setDifferences(List<ComparisonResult> differences) {
        // Both tables start empty, so a second call replaces the earlier results instead of adding
        // to them.
        fields.clear();
        differencesTable.removeAll();
        List<String> names = new ArrayList<>();
        for (ComparisonResult result : differences) {
            TableItem item = new TableItem(differencesTable, SWT.NONE);
            item.setText(new String[] { String.valueOf(result.getKey()), result.getStatus().toString(),
                    String.join(", ", result.getDifferingFields()) });
            for (String name : result.getDifferingFields()) {
                // Names are offered once each, in the order first met. With pairs differing in [a,
                // b] and [b, c], the list is a, b, c.
                if (!names.contains(name)) {
                    names.add(name);
                    fields.add(new FieldMatch(name, MatchType.ABSOLUTE_PATH));
                }
            }
        }
        viewer.refresh();
    }

    /** The names of the fields that an export offers, in table order. */
    public List<String> getFieldNames() {
        List<String> names = new ArrayList<>();
        for (FieldMatch fm : fields) {
            // Reads the list after any adds and removes, so the order is the table order.
            names.add(fm.fieldName);
        }
        return names;
    }

    /** Asks for a field name and adds it after the selected rows. */
    void addFields() {
        InputDialog dialog = new InputDialog(table.getShell(), "Add field", "Field path (e.g. address.city):", "", null);
        // Cancel and blank input add nothing; the stored path is trimmed.
        if (dialog.open() == IDialogConstants.OK_ID && !dialog.getValue().isBlank()) {
            // The new field goes after the last entry of the selection indices. With entries 0 and
            // 2 it goes in at 3, and with no selection it goes at the end.
            int index = table.getSelectionIndices().length == 0 ? fields.size()
                    : table.getSelectionIndices()[table.getSelectionIndices().length - 1] + 1;
            fields.add(index, new FieldMatch(dialog.getValue().trim(), MatchType.ABSOLUTE_PATH));
            viewer.refresh();
        }
    }

    /** Removes the selected fields from the export. */
    void removeFields() {
        // Each selected element is removed from the model list, and a single refresh then updates
        // the table.
        for (Object selected : viewer.getStructuredSelection().toList()) {
            fields.remove(selected);
        }
        viewer.refresh();
    }
}
