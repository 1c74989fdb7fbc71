/*
 * A JFace dialog that builds two identical sides, source and target, each with connection,
 * database and collection combos plus filter and projection text. Below them is one options group.
 * The connection combos list the ServerConnections found in the session navigator when the dialog
 * is made, in the same order as the connections list. Choosing a connection fills the database
 * combo, and changing the database fills the collection combo. okPressed checks the input, builds
 * a ComparisonConfig and keeps both chosen connections. getConfig, getSourceConnection and
 * getTargetConnection are meant to be read after the dialog closes with OK.
 */
package t3.compare.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection;
import app.utils.connman.ServerConnection;
import compare.config.CollectionConfig;
import compare.config.CompareMode;
import compare.config.ComparisonConfig;
import compare.config.FieldMatch;
import compare.config.FieldMatchList;
import compare.config.MatchType;
import t3.dataman.gui.AppSession;
import t3.dataman.gui.Navigator;

/**
 * Chooses the source and target of a comparison (a MongoDB connection open in the main window's
 * navigator, database, collection, filter, projection) and its options.
 */
public class CompareDialog extends Dialog {

    /** One side's widgets. */
    private final class Side {
        /**
         * Item i of this read-only combo is connections.get(i), so the selection index doubles as
         * a list index.
         */
        Combo connection;
        Combo database;
        Combo collection;
        Text filter;
        Text projection;

        /**
         * The listeners are added before the first selection so that the later database setText
         * calls also refill the collections. A null initial leaves filter and projection at "{}"
         * and the database and collection blank.
         */
        Side(Composite parent, String title, CollectionConfig initial) {
            Group group = new Group(parent, SWT.NONE);
            group.setText(title);
            group.setLayout(new GridLayout(2, false));
            group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            connection = combo(group, "Connection:", SWT.READ_ONLY);
            for (ServerConnection c : connections) {
                connection.add(String.valueOf(c));
            }
            database = combo(group, "Database:", SWT.NONE);
            collection = combo(group, "Collection:", SWT.NONE);
            filter = text(group, "Filter:", initial == null ? "{}" : initial.getFilterQuery());
            projection = text(group, "Projection:", initial == null ? "{}" : initial.getProjectionFields());
            connection.addListener(SWT.Selection, e -> fillDatabases());
            database.addListener(SWT.Modify, e -> fillCollections());
            // Selecting a combo item from code sends no Selection event in SWT, so the databases
            // are filled by hand here.
            if (!connections.isEmpty()) {
                connection.select(0);
                fillDatabases();
            }
            // This runs after fillDatabases so the saved names survive the refill. Setting the
            // database text fires Modify, which fills that database's collections before the
            // collection name is set.
            if (initial != null) {
                database.setText(initial.getDatabaseName());
                collection.setText(initial.getCollectionName());
            }
        }

        /**
         * Returns null when nothing is selected, for example when there are no connections.
         */
        ServerConnection selected() {
            int index = connection.getSelectionIndex();
            return index < 0 ? null : connections.get(index);
        }

        /**
         * Keeps whatever database text was typed or set across the refill. Setting it back fires
         * Modify, which also refreshes the collections.
         */
        private void fillDatabases() {
            String text = database.getText();
            database.removeAll();
            if (selected() != null) {
                selected().listDatabaseNames().forEach(database::add);
            }
            database.setText(text);
        }

        private void fillCollections() {
            String text = collection.getText();
            collection.removeAll();
            // A blank database name leaves the collection list empty instead of asking the server.
            if (selected() != null && !database.getText().isBlank()) {
                selected().listCollectionNames(database.getText()).forEach(collection::add);
            }
            collection.setText(text);
        }

        /**
         * Database and collection names are trimmed, so okPressed can test them with isEmpty.
         * Filter and projection are passed as typed.
         */
        CollectionConfig config() {
            return new CollectionConfig(database.getText().trim(), collection.getText().trim(), filter.getText(),
                    projection.getText());
        }
    }

    /**
     * Filled once in the constructor, before createDialogArea builds the sides that read it.
     */
    private final List<ServerConnection> connections = new ArrayList<>();
    private final ComparisonConfig initial;
    private Side source;
    private Side target;
    private Button matchOnId;
    private Text matchFields;
    private Combo mode;
    private Text modeFields;
    private Spinner batchSize;
    private Button numbersEqual;
    private Button floatTolerance;
    private Text tolerance;
    private Button nullAsMissing;

    /**
     * Stays null unless okPressed gets past its checks.
     */
    private ComparisonConfig config;
    private Connection sourceConnection;
    private Connection targetConnection;

    /** A dialog filled from the settings given, or with defaults when they are null. */
    public CompareDialog(Shell parent, ComparisonConfig initial) {
        super(parent);
        this.initial = initial;
        // Without a session the list stays empty, and the sides then offer no connection to
        // choose.
        if (AppSession.get() != null) {
            for (Object handle : AppSession.get().getNavigator().getConnections()) {
                if (handle instanceof ServerConnection) {
                    connections.add((ServerConnection) handle);
                }
            }
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Compare collections");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, true));
        // Each side receives its part of the initial settings, or null, which gives the defaults.
        source = new Side(area, "Source", initial == null ? null : initial.getSourceConfig());
        target = new Side(area, "Target", initial == null ? null : initial.getTargetConfig());
        // With two or more connections, the target defaults to the second one, so source and
        // target start on different servers. fillDatabases keeps any database name already set
        // from the initial settings.
        if (connections.size() > 1) {
            target.connection.select(1);
            target.fillDatabases();
        }
        Navigator.CollectionNode selected = AppSession.get() == null ? null
                : AppSession.get().getNavigator().getSelectedCollection();
        // A new comparison starts from the collection selected in the navigator, but only when its
        // connection appears among the listed ones. Saved settings take precedence over this.
        if (initial == null && selected != null && connections.contains(selected.getConnection())) {
            source.connection.select(connections.indexOf(selected.getConnection()));
            source.fillDatabases();
            source.database.setText(selected.getDatabaseName());
            source.collection.setText(selected.getCollectionName());
        }

        Group options = new Group(area, SWT.NONE);
        options.setText("Options");
        options.setLayout(new GridLayout(2, false));
        options.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // Without saved settings, the option widgets read their values from a config that matches
        // on _id and compares all fields.
        ComparisonConfig start = initial != null ? initial
                : new ComparisonConfig(null, null, true, null, CompareMode.ALL_FIELDS, null, null);
        matchOnId = new Button(options, SWT.CHECK);
        matchOnId.setText("Match on _id; otherwise on the fields:");
        matchOnId.setSelection(start.isMatchOnId());
        matchFields = new Text(options, SWT.BORDER);
        matchFields.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The field text is shown only when matching is not on _id.
        matchFields.setText(start.isMatchOnId() ? "" : describe(start.getMatchFields()));
        mode = new Combo(options, SWT.READ_ONLY);
        mode.setItems("All fields", "Specific fields:", "All fields except:");
        // The combo index is the CompareMode ordinal both here and in okPressed, so the three
        // items must follow the enum's declaration order.
        mode.select(start.getCompareMode().ordinal());
        modeFields = new Text(options, SWT.BORDER);
        modeFields.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The single field box holds the ignored fields for "All fields except" and the compared
        // fields otherwise.
        modeFields.setText(describe(start.getCompareMode() == CompareMode.ALL_FIELDS_EXCEPT ? start.getIgnoredFields()
                : start.getComparisonFields()));
        new Label(options, SWT.NONE).setText("Batch size:");
        batchSize = new Spinner(options, SWT.BORDER);
        // Batch size runs from 1 to 1,000,000 with no digits, a step of 100 and a page step of
        // 1000.
        batchSize.setValues(start.getBatchSize(), 1, 1_000_000, 0, 100, 1000);
        numbersEqual = check(options, "Numbers of different types are equal when their values are", start.isNumbersEqual());
        floatTolerance = new Button(options, SWT.CHECK);
        floatTolerance.setText("Compare floating point numbers with the tolerance:");
        floatTolerance.setSelection(start.isCompareFloatsWithTolerance());
        tolerance = new Text(options, SWT.BORDER);
        // A non-positive saved tolerance shows ComparisonConfig.dF instead.
        tolerance.setText(String.valueOf(start.getFloatTolerance() > 0 ? start.getFloatTolerance() : ComparisonConfig.dF));
        nullAsMissing = check(options, "Treat null as a missing field", start.isTreatNullAsMissing());
        return area;
    }

    /**
     * Adds a label in the first grid column and an always drop-down combo in the second. READ_ONLY
     * is passed only for the connection combo.
     */
    private static Combo combo(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Combo combo = new Combo(parent, style | SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return combo;
    }

    private static Text text(Composite parent, String label, String value) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(value == null ? "" : value);
        return text;
    }

    /**
     * The checkbox spans both columns of the options grid.
     */
    private static Button check(Composite parent, String label, boolean value) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setSelection(value);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return button;
    }

    /** Field names joined by ", ", a name matched anywhere in the path followed by " (any)". */
    static String describe(FieldMatchList list) {
        // For example, a absolute and b.c matched anywhere give "a, b.c (any)".
        List<String> names = new ArrayList<>();
        for (FieldMatch fm : list) {
            names.add(fm.fieldName + (fm.el == MatchType.ANY_OCCURRENCE ? " (any)" : ""));
        }
        return String.join(", ", names);
    }

    /** Reads back what describe writes. */
    static FieldMatchList parse(String text) {
        // Splits on commas and trims each part. A part ending in "(any)" becomes an ANY_OCCURRENCE
        // match on the text before it, and any other non-empty part becomes an ABSOLUTE_PATH
        // match. For example, "a, b.c (any), , (any)" gives a ABSOLUTE_PATH and b.c
        // ANY_OCCURRENCE. The empty part and the bare "(any)" add nothing.
        FieldMatchList list = new FieldMatchList();
        for (String part : text.split(",")) {
            String name = part.trim();
            if (name.endsWith("(any)")) {
                // A blank name before (any) names no field, so it adds no entry.
                if (!name.substring(0, name.length() - 5).isBlank()) {
                    list.add(new FieldMatch(name.substring(0, name.length() - 5).trim(), MatchType.ANY_OCCURRENCE));
                }
            } else if (!name.isEmpty()) {
                list.add(new FieldMatch(name, MatchType.ABSOLUTE_PATH));
            }
        }
        return list;
    }

    @Override
    protected void okPressed() {
        // Both connections are kept even when the checks below fail.
        sourceConnection = source.selected() == null ? null : source.selected().getConnection();
        targetConnection = target.selected() == null ? null : target.selected().getConnection();
        CollectionConfig sourceConfig = source.config();
        CollectionConfig targetConfig = target.config();
        // Returning without calling super.okPressed keeps the dialog open, so the user can correct
        // the input.
        if (sourceConnection == null || targetConnection == null || sourceConfig.getDatabaseName().isEmpty()
                || sourceConfig.getCollectionName().isEmpty() || targetConfig.getDatabaseName().isEmpty()
                || targetConfig.getCollectionName().isEmpty()) {
            MessageDialog.openError(getShell(), "Compare collections",
                    "Choose a connection, database and collection for the source and the target.");
            return;
        }
        // A field list that parses to nothing, such as ", ,", counts as no fields.
        if (!matchOnId.getSelection() && parse(matchFields.getText()).isEmpty()) {
            MessageDialog.openError(getShell(), "Compare collections", "Name the fields to match on.");
            return;
        }
        double tol;
        try {
            // Text that is not a number, for example "abc", falls back to ComparisonConfig.dF
            // without an error.
            tol = Double.parseDouble(tolerance.getText().trim());
        } catch (NumberFormatException ex) {
            tol = ComparisonConfig.dF;
        }
        CompareMode compareMode = CompareMode.values()[mode.getSelectionIndex()];
        FieldMatchList fields = parse(modeFields.getText());
        // Matching on _id replaces the typed fields with a list built from ComparisonConfig.dD.
        // The mode field list goes only into the slot that fits the mode, and the other slot is
        // null.
        config = new ComparisonConfig(sourceConfig, targetConfig, matchOnId.getSelection(),
                matchOnId.getSelection() ? new FieldMatchList(ComparisonConfig.dD) : parse(matchFields.getText()),
                compareMode, compareMode == CompareMode.SPECIFIC_FIELDS ? fields : null,
                compareMode == CompareMode.ALL_FIELDS_EXCEPT ? fields : null, batchSize.getSelection(),
                numbersEqual.getSelection(), floatTolerance.getSelection(), tol, nullAsMissing.getSelection());
        // Only here does the dialog close with OK, after config has been set.
        super.okPressed();
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public Connection getSourceConnection() {
        return sourceConnection;
    }

    public Connection getTargetConnection() {
        return targetConnection;
    }
}
