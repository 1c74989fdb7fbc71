/*
 * One comparison result tab. The top row holds a settings label, a Run again button and an Export
 * button, with the report text and an ExportView below. run() copies the config, starts
 * ComparisonRun as an Operation on a background thread and posts showReport back to the UI thread.
 * showReport fills the text and the view and enables Export when there are differences. Tabs
 * restored from saved state have no connections, so Run again first asks for them through
 * CompareDialog. saveTabState and configFrom store and read back the name and config.toMap().
 */
package t3.compare.core;

import java.io.File;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionInfo;
import compare.config.ComparisonConfig;
import compare.config.ComparisonReport;
import t3.compare.engine.ComparisonRun;
import t3.compare.engine.results.ComparisonResult;
import t3.dataman.gui.AppSession;
import t3.export.DifferencesCsvWriter;
import t3.export.dialog.CsvExportDialog;
import t3.export.dialog.ExportOptions;
import t3.export.menu.ExportView;
import t3.utils.Stateful;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;
import t3.utils.state.PersistentState;
import t3.utils.ui.tabs.ContentTabFolder;

/**
 * The result tab of one comparison: runs it in the background, then shows its report and the
 * pairs that differ, and exports the differences as CSV. Its settings are saved with the tab.
 */
public class ComparisonEditor extends Composite implements Stateful {

    /**
     * Formats the report's start and end instants in the system time zone, for example 2024-01-31
     * 09:15:00.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    /**
     * Replaced when Run again has to ask for connections through CompareDialog.
     */
    private ComparisonConfig config;
    private final String name;
    /**
     * Both connections are null on a tab restored from saved state. run() casts them to
     * Connection.
     */
    private ConnectionInfo sourceConnection;
    private ConnectionInfo targetConnection;
    private final ComparisonCallback callback;
    private final Label settings;
    private final Text reportText;
    private final Button exportButton;
    private final ExportView exportView;
    private ComparisonReport report;
    /**
     * The Operation of the latest run. It is replaced by each run and cancelled if the tab is
     * disposed while it is still running.
     */
    private Operation operation;

    ComparisonEditor(Composite parent, ComparisonConfig config, String name, ConnectionInfo sourceConnection,
            ConnectionInfo targetConnection, ComparisonCallback callback) {
        super(parent, SWT.NONE);
        this.config = config;
        this.name = name;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.callback = callback;
        // Three columns: the settings label takes the spare width beside the two buttons, while
        // the report text and view area span all three.
        setLayout(new GridLayout(3, false));

        settings = new Label(this, SWT.WRAP);
        settings.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Button runButton = new Button(this, SWT.PUSH);
        runButton.setText("Run again");
        runButton.addListener(SWT.Selection, e -> runAgain());
        exportButton = new Button(this, SWT.PUSH);
        exportButton.setText("Export differences...");
        // Stays disabled until showReport finds at least one difference.
        exportButton.setEnabled(false);
        exportButton.addListener(SWT.Selection, e -> exportDifferences());

        reportText = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.WRAP);
        reportText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

        Composite viewArea = new Composite(this, SWT.NONE);
        viewArea.setLayout(new GridLayout(1, false));
        viewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        exportView = new ExportView(viewArea);
        showSettings();
        // Closing the tab cancels a run that has not finished, through the session's operation
        // manager. Without a session nothing is cancelled.
        addListener(SWT.Dispose, e -> {
            if (operation != null && !operation.isFinished() && operations() != null) {
                operations().cancel(operation);
            }
        });
    }

    /**
     * Makes the result tab of a comparison and starts the comparison when both connections are
     * given.
     */
    public static ComparisonEditor createEditor(ContentTabFolder parent, ComparisonConfig config, String name,
            ConnectionInfo sourceConnection, ConnectionInfo targetConnection, ComparisonCallback callback) {
        // Runs at once only when both connections are given. Otherwise the report text says how to
        // start a run.
        ComparisonEditor editor = new ComparisonEditor(parent, config, name, sourceConnection, targetConnection, callback);
        if (sourceConnection != null && targetConnection != null) {
            editor.run();
        } else {
            editor.reportText.setText("Not run: choose Run again to compare with open connections.");
        }
        return editor;
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    /** The report of the last run, null while none has finished. */
    public ComparisonReport getReport() {
        return report;
    }

    /** The background operation of the last run. */
    public Operation getOperation() {
        return operation;
    }

    /**
     * Shows both namespaces, the match and compared fields, and the batch size. The numeric and
     * null options are added only when switched on.
     */
    private void showSettings() {
        settings.setText(config.getSourceConfig().namespace() + "→" + config.getTargetConfig().namespace()
                + "\nMatch on: " + config.describeMatchFields() + "    Fields: " + config.describeComparisonFields()
                + "\nBatch size " + config.getBatchSize()
                + (config.isNumbersEqual() ? ", numbers equal" : "")
                + (config.isCompareFloatsWithTolerance() ? ", float tolerance " + config.getFloatTolerance() : "")
                + (config.isTreatNullAsMissing() ? ", null as missing" : ""));
        layout(true, true);
    }

    /**
     * Returns null when there is no application session.
     */
    private static OperationManager operations() {
        AppSession app = AppSession.get();
        return app == null ? null : app.getOperationManager();
    }

    /** Starts the operation in the main window's operations, or alone when there is no main window. */
    private static void start(Operation op) {
        // Without a session, a new OperationManager is created to run the operation alone.
        OperationManager manager = operations();
        (manager != null ? manager : new OperationManager()).start(op);
    }

    /** Runs the comparison as a background operation; the report is shown when it ends. */
    void run() {
        // The casts assume the ConnectionInfo values given are Connections, as CompareDialog's
        // are.
        Connection source = (Connection) sourceConnection;
        Connection target = (Connection) targetConnection;
        // The background run works on a copy, so a later change to config, as Run again makes,
        // does not affect it.
        ComparisonConfig runConfig = config.copy();
        // The display is fetched on the UI thread so that the background lambda can post the
        // result without touching this widget.
        Display display = getDisplay();
        reportText.setText("Comparing...");
        exportButton.setEnabled(false);
        operation = new Operation("Compare " + runConfig.getSourceConfig().namespace() + "→"
                + runConfig.getTargetConfig().namespace(), op -> {
                    // Cancelling the operation ends the run between batches, and log lines go to
                    // the operation's log.
                    ComparisonReport result = ComparisonRun.run(runConfig, source, target, op::isCancelled, op::log);
                    // SWT widgets may only be changed on the UI thread, so the report is handed
                    // over through asyncExec.
                    display.asyncExec(() -> showReport(result));
                });
        start(operation);
        // Starting an operation brings up the operations tab; the result tab is shown again after it.
        display.asyncExec(() -> {
            if (!isDisposed() && getParent() instanceof CTabFolder) {
                Arrays.stream(((CTabFolder) getParent()).getItems()).filter(item -> item.getControl() == this)
                        .findFirst().ifPresent(item -> ((CTabFolder) getParent()).setSelection(item));
            }
        });
    }

    private void runAgain() {
        // With both connections present, Run again reruns the same settings without a dialog.
        // Cancelling the dialog leaves the tab unchanged.
        if (sourceConnection == null || targetConnection == null) {
            CompareDialog dialog = new CompareDialog(getShell(), config);
            if (dialog.open() != Window.OK) {
                return;
            }
            config = dialog.getConfig();
            sourceConnection = dialog.getSourceConnection();
            targetConnection = dialog.getTargetConnection();
            showSettings();
        }
        run();
    }

    void showReport(ComparisonReport result) {
        // The tab can be closed before the posted result arrives, and a disposed widget cannot be
        // updated.
        if (isDisposed()) {
            return;
        }
        report = result;
        List<ComparisonResult> differences = differences();
        // Mismatched results include one-side-only pairs, so only the DIFFERENT status is counted
        // here.
        long different = differences.stream().filter(r -> r.getStatus() == ComparisonResult.Status.DIFFERENT).count();
        StringBuilder text = new StringBuilder();
        // The source-only, target-only and matched counts come from pairing. Processed shows how
        // many pairs were compared out of the total, and "(incomplete)" marks a run that was
        // cancelled or failed.
        text.append("Source only: ").append(result.getSourceCount())
            .append("    Target only: ").append(result.getTargetCount())
            .append("    Matched: ").append(result.getMatchCount())
            .append("    Different: ").append(different)
            .append("    Processed: ").append(result.getProcessedDocs()).append(" of ").append(result.getTotalDocs())
            .append(result.isComplete() ? "" : " (incomplete)")
            .append("\nStarted ").append(TIME.format(result.getStartTime()))
            .append("    Ended ").append(TIME.format(result.getEndTime()));
        for (Object error : result.getErrors()) {
            text.append("\nError: ").append(error);
        }
        reportText.setText(text.toString());
        exportView.setDifferences(differences);
        // Export is offered only when there is at least one mismatched pair.
        exportButton.setEnabled(!differences.isEmpty());
        layout(true, true);
        // Restored tabs have no callback, so there is no window refresh for them.
        if (callback != null) {
            callback.refreshWindow();
        }
    }

    private List<ComparisonResult> differences() {
        List<ComparisonResult> differences = new ArrayList<>();
        // Requires a report. It is reached only from showReport and from the Export button, which
        // stays disabled until showReport has run.
        for (Object o : report.getMismatchedDocs()) {
            differences.add((ComparisonResult) o);
        }
        return differences;
    }

    private List<String> keyFields() {
        List<String> keys = new ArrayList<>();
        for (Object key : report.getKeyFields()) {
            keys.add((String) key);
        }
        return keys;
    }

    /** Asks for the fields and the CSV format, then writes the differences; to a file as an operation. */
    void exportDifferences() {
        // The column order is the key fields first, then the status column, then the view's
        // fields. Names already present are skipped, so a key field shown in the view appears
        // once.
        List<String> fields = new ArrayList<>(keyFields());
        fields.add(DifferencesCsvWriter.STATUS);
        for (String field : exportView.getFieldNames()) {
            if (!fields.contains(field)) {
                fields.add(field);
            }
        }
        CsvExportDialog dialog = new CsvExportDialog(getShell(), fields);
        if (dialog.open() != Window.OK) {
            return;
        }
        ExportOptions options = dialog.getExportOptions();
        // A file export runs as an operation that records the written file. A clipboard export
        // runs at once on the UI thread, with the display passed for clipboard access.
        if (!options.isClipboardSelected()) {
            // The lists are built on the UI thread before the operation starts, so the background
            // code does not read the report.
            List<ComparisonResult> differences = differences();
            List<String> keys = keyFields();
            start(new Operation("Export differences of " + config.getSourceConfig().namespace() + "→"
                    + config.getTargetConfig().namespace(), op -> {
                DifferencesCsvWriter.export(null, differences, keys, options);
                op.setFile(new File(options.getFilePath()));
                op.log("Wrote " + differences.size() + " rows to " + options.getFilePath());
            }));
            return;
        }
        // Failures of the clipboard export are logged and shown in a dialog. Failures of the file
        // export are left to the operation.
        try {
            DifferencesCsvWriter.export(getDisplay(), differences(), keyFields(), options);
        } catch (Exception ex) {
            Logger.error(ex, "Export of differences failed");
            MessageBoxes.showError(getShell(), "Export failed", ex);
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public PersistentState getState() {
        return new ComparisonEditorState(this);
    }

    @Override
    public void saveTabState(PersistentState state) {
        // Connections are not saved, so a restored tab cannot run until Run again chooses them.
        state.put("name", name);
        state.put("comparison", config.toMap());
    }

    /** The settings as saved with the tab. */
    static ComparisonConfig configFrom(PersistentState state) {
        // Reads back the map stored under "comparison" by saveTabState.
        return ComparisonConfig.fromMap((Map) state.get("comparison"));
    }
}
