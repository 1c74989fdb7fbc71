package t3.utils.operations;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A background job run by the {@link OperationManager}: a name, a state, a status log of the
 * messages it wrote and the file it wrote, if any. The work is a {@link Task} that may check
 * {@link #isCancelled()}; a cancel also interrupts its thread.
 */
public class Operation
{
    /** The work of an operation. It runs on a background thread. */
    @FunctionalInterface
    public interface Task
    {
        void run(Operation op) throws Exception;
    }

    /** Where an operation is in its life. */
    public enum State
    {
        WAITING("Waiting"), RUNNING("Running"), DONE("Done"), FAILED("Failed"), CANCELLED("Cancelled");

        private final String label;

        State(final String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private final String name;
    private final Task task;
    private final List<String> statusLog = new ArrayList<>();
    private volatile State state = State.WAITING;
    private volatile File file;
    private volatile boolean cancelled;
    private volatile LocalDateTime startTime;
    private volatile LocalDateTime endTime;
    private volatile OperationManager manager;

    public Operation(final String name, final Task task) {
        this.name = name;
        this.task = task;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    /** The file the operation wrote, or null. */
    public File getFile() {
        return file;
    }

    public void setFile(final File file) {
        this.file = file;
        changed();
    }

    /** A copy of the messages written so far. */
    public List<String> getStatusLog() {
        synchronized (statusLog) {
            return new ArrayList<>(statusLog);
        }
    }

    /** Adds a message to the status log. */
    public void log(final String message) {
        synchronized (statusLog) {
            statusLog.add(message);
        }
        changed();
    }

    public boolean isFinished() {
        final State s = state;
        return s == State.DONE || s == State.FAILED || s == State.CANCELLED;
    }

    /** True once a cancel was asked for. */
    public boolean isCancelled() {
        return cancelled;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    void attach(final OperationManager manager) {
        this.manager = manager;
    }

    /** Marks a cancel; an operation that has not started yet ends here. */
    synchronized boolean requestCancel() {
        if (isFinished()) {
            return false;
        }
        cancelled = true;
        if (state == State.WAITING) {
            log("Cancelled");
            finish(State.CANCELLED);
        }
        return true;
    }

    /** Runs the task on the calling thread and records how it ended. */
    void execute() {
        synchronized (this) {
            if (state != State.WAITING) {
                return;
            }
            startTime = LocalDateTime.now();
            state = State.RUNNING;
        }
        changed();
        State end;
        try {
            task.run(this);
            end = cancelled ? State.CANCELLED : State.DONE;
        } catch (final Throwable t) {
            end = cancelled ? State.CANCELLED : State.FAILED;
            if (end == State.FAILED) {
                log("Error: " + (t.getMessage() != null ? t.getMessage() : t.toString()));
            }
        }
        if (end == State.CANCELLED) {
            log("Cancelled");
        }
        finish(end);
    }

    private void finish(final State end) {
        endTime = LocalDateTime.now();
        state = end;
        changed();
    }

    private void changed() {
        final OperationManager m = manager;
        if (m != null) {
            m.fireUpdated(this);
        }
    }

    @Override
    public String toString() {
        return name + " (" + state.getLabel() + ")";
    }
}
