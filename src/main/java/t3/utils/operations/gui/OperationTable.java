/*
 * Shows the manager's operations as table rows, one per operation, and keeps them current from the
 * manager's events. Every event handler goes through onUi, which runs the work at once on the
 * display thread or queues it with asyncExec, and drops it once the widget is disposed. update
 * adds or refreshes the row of an operation still in the manager's list, and reload rebuilds every
 * row. Rows are matched to operations by identity through their item data. When an update reports
 * a finished operation and the manager is idle, the idle listeners run on the calling thread, not
 * the UI thread.
 */
package t3.utils.operations.gui;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.operations.OperationManager;

/**
 * The table of the operation manager's operations: name, state, start and end time, one row each.
 * It follows the manager's events on the UI thread. When the last running operation ends, the idle
 * listeners run (on that operation's thread).
 */
public class OperationTable
extends Composite
implements OperationListener
{
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final OperationManager manager;
    private final Display display;
    private final Table table;
    /**
     * A copy-on-write list, because operation threads iterate it in operationUpdated while UI code
     * may add or remove listeners.
     */
    private final List<Runnable> idleListeners = new CopyOnWriteArrayList<>();

    public OperationTable(final Composite parent, final OperationManager manager) {
        super(parent, SWT.NONE);
        this.manager = manager;
        this.display = parent.getDisplay();
        setLayout(new FillLayout());
        table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        final String[] names = { "Operation", "Status", "Started", "Ended" };
        final int[] widths = { 320, 100, 80, 80 };
        for (int i = 0; i < names.length; i++) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(names[i]);
            column.setWidth(widths[i]);
        }
        // Rows for operations already in the manager are drawn before listening starts; a later
        // event for one of them finds its row through find instead of adding a second one.
        reload();
        manager.addListener(this);
        // Stops the manager from calling a disposed table; onUi would drop those calls anyway, but
        // the listener would stay registered.
        addDisposeListener(e -> manager.removeListener(this));
    }

    public Table getTable() {
        return table;
    }

    public void addOperationSelectionListener(final SelectionListener listener) {
        table.addSelectionListener(listener);
    }

    public void addIdleListener(final Runnable listener) {
        idleListeners.add(listener);
    }

    public void removeIdleListener(final Runnable listener) {
        idleListeners.remove(listener);
    }

    public Optional<Operation> getSelectedOperation() {
        final TableItem[] selection = table.getSelection();
        // The row's data is the Operation set in update; with SWT.SINGLE at most one row is
        // selected, so the first is the only one.
        return selection.length == 0 ? Optional.empty() : Optional.of((Operation)selection[0].getData());
    }

    /** Removes every finished operation. */
    public void clear() {
        manager.clear();
    }

    /** Removes one finished operation. */
    public void remove(final Operation op) {
        manager.remove(op);
    }

    /** Opens a window with the operation's messages. */
    public void showStatusLog(final Operation op) {
        final Shell shell = new Shell(getShell(), SWT.SHELL_TRIM);
        shell.setText("Status Log - " + op.getName());
        shell.setLayout(new GridLayout());
        final Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The log is a copy taken now, so this window does not show messages logged after it
        // opens.
        text.setText(String.join(System.lineSeparator(), op.getStatusLog()));
        final Button close = new Button(shell, SWT.PUSH);
        close.setText("Close");
        close.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        close.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(close);
        shell.setSize(600, 400);
        shell.open();
    }

    @Override
    public void operationAdded(final Operation op) {
        onUi(() -> update(op));
    }

    @Override
    public void operationUpdated(final Operation op) {
        onUi(() -> update(op));
        // Checked on the operation's own thread. Every finishing update that finds the manager
        // idle runs the listeners, so two operations ending together can each trigger them.
        if (op.isFinished() && manager.isIdle()) {
            idleListeners.forEach(Runnable::run);
        }
    }

    @Override
    public void operationRemoved(final Operation op) {
        onUi(() -> {
            final TableItem item = find(op);
            if (item != null) {
                item.dispose();
            }
        });
    }

    @Override
    public void operationsCleared() {
        onUi(this::reload);
    }

    private void reload() {
        table.removeAll();
        manager.getOperations().forEach(this::update);
    }

    private void update(final Operation op) {
        // Skips operations the manager no longer lists, so an update queued before a remove or
        // clear does not bring the row back.
        if (!manager.getOperations().contains(op)) {
            return;
        }
        TableItem item = find(op);
        if (item == null) {
            item = new TableItem(table, SWT.NONE);
            item.setData(op);
        }
        item.setText(new String[] { op.getName(), op.getState().getLabel(), time(op.getStartTime()), time(op.getEndTime()) });
    }

    private TableItem find(final Operation op) {
        for (final TableItem item : table.getItems()) {
            // Identity, not equals, because the item data is the very Operation that was added.
            if (item.getData() == op) {
                return item;
            }
        }
        return null;
    }

    private static String time(final LocalDateTime t) {
        // No start time yet, or no end time yet, gives an empty cell.
        return t == null ? "" : TIME.format(t);
    }

    private void onUi(final Runnable r) {
        if (isDisposed()) {
            return;
        }
        // On the display thread the work runs at once, keeping order with the caller; elsewhere it
        // is queued, and disposal is checked again because the table may be disposed before it
        // runs.
        if (display.getThread() == Thread.currentThread()) {
            r.run();
        } else {
            display.asyncExec(() -> {
                if (!isDisposed()) {
                    r.run();
                }
            });
        }
    }
}
