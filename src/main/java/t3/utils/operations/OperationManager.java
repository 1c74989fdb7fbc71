package t3.utils.operations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs operations on background threads, cancels them and keeps the list of them. Listeners hear
 * of every change: additions, removals and clearing on the caller's thread (the UI thread), state
 * and log changes on the operation's thread.
 */
public class OperationManager
{
    private final List<Operation> operations = new CopyOnWriteArrayList<>();
    private final List<OperationListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Operation, Future<?>> futures = new ConcurrentHashMap<>();
    private final ExecutorService executor;

    public OperationManager() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(r -> {
            final Thread t = new Thread(r, "operation-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public void addListener(final OperationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final OperationListener listener) {
        listeners.remove(listener);
    }

    /** Adds the operation to the list and runs it in the background. */
    public Operation start(final Operation op) {
        op.attach(this);
        operations.add(op);
        for (final OperationListener l : listeners) {
            l.operationAdded(op);
        }
        final FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                op.execute();
            } finally {
                futures.remove(op);
            }
        }, null);
        futures.put(op, task);
        executor.execute(task);
        return op;
    }

    /** Asks a running or waiting operation to stop; its thread is interrupted. */
    public void cancel(final Operation op) {
        if (op.requestCancel()) {
            final Future<?> f = futures.get(op);
            if (f != null) {
                f.cancel(true);
                futures.remove(op);
            }
        }
    }

    /** Removes a finished operation from the list. */
    public void remove(final Operation op) {
        if (op.isFinished() && operations.remove(op)) {
            for (final OperationListener l : listeners) {
                l.operationRemoved(op);
            }
        }
    }

    /** Removes every finished operation; running ones stay. */
    public void clear() {
        operations.removeIf(Operation::isFinished);
        for (final OperationListener l : listeners) {
            l.operationsCleared();
        }
    }

    public List<Operation> getOperations() {
        return new ArrayList<>(operations);
    }

    /** True when no operation of the list is waiting or running. */
    public boolean isIdle() {
        return operations.stream().allMatch(Operation::isFinished);
    }

    /** Cancels what still runs and stops the threads (at exit). */
    public void shutdown() {
        operations.forEach(this::cancel);
        executor.shutdownNow();
    }

    void fireUpdated(final Operation op) {
        for (final OperationListener l : listeners) {
            l.operationUpdated(op);
        }
    }
}
