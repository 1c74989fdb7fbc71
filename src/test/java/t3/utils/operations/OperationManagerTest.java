/*
 * Starts three background operations on one OperationManager: one that completes, one that throws
 * and one that loops until cancelled. It follows their states, status logs and listener events. It
 * then checks that remove and clear drop only finished operations, and that cancel ends the
 * looping one. After that the manager is idle and is shut down.
 */
package t3.utils.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class OperationManagerTest
{
    /** Runs until cancelled. */
    public static Operation endless(final CountDownLatch started) {
        // Logs once and counts down the latch so the test knows it has begun. The loop itself
        // never returns on its own.
        return new Operation("endless", op -> {
            op.log("started");
            started.countDown();
            while (true) {
                Thread.sleep(20);
            }
        });
    }

    static void awaitFinished(final Operation op) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, then fails with the operation's
        // description.
        for (int i = 0; i < 500 && !op.isFinished(); i++) {
            Thread.sleep(10);
        }
        assertTrue(op.isFinished(), op.toString());
    }

    @Test
    void runsReportsAndEndsEachWay() throws Exception {
        final OperationManager manager = new OperationManager();
        // A copy-on-write list lets events be added from other threads while the test reads it.
        final List<String> events = new CopyOnWriteArrayList<>();
        manager.addListener(new OperationListener() {
            public void operationAdded(final Operation op) { events.add("added " + op.getName()); }
            public void operationUpdated(final Operation op) { events.add("updated " + op.getName()); }
            public void operationRemoved(final Operation op) { events.add("removed " + op.getName()); }
            public void operationsCleared() { events.add("cleared"); }
        });

        final File out = new File("out.csv");
        final Operation done = manager.start(new Operation("done", op -> {
            op.log("wrote 3 rows");
            op.setFile(out);
        }));
        final Operation failed = manager.start(new Operation("failed", op -> {
            throw new IllegalStateException("no server");
        }));
        final CountDownLatch started = new CountDownLatch(1);
        final Operation running = manager.start(endless(started));
        // Waits until the endless operation is really running before any state is checked.
        assertTrue(started.await(5, TimeUnit.SECONDS));

        awaitFinished(done);
        awaitFinished(failed);
        assertEquals(Operation.State.DONE, done.getState());
        assertEquals(List.of("wrote 3 rows"), done.getStatusLog());
        assertEquals(out, done.getFile());
        assertEquals(Operation.State.FAILED, failed.getState());
        // A thrown exception ends the operation as FAILED, with its message logged after "Error:
        // ".
        assertEquals(List.of("Error: no server"), failed.getStatusLog());
        assertFalse(running.isFinished());
        assertFalse(manager.isIdle());
        // Only membership is checked, not the order of events.
        assertTrue(events.containsAll(List.of("added done", "added failed", "added endless", "updated done")));

        // remove and clear leave running operations alone
        manager.remove(running);
        manager.remove(done);
        manager.clear();
        // After done is removed and the failed one is cleared, only the running operation remains.
        assertEquals(List.of(running), manager.getOperations());
        assertTrue(events.containsAll(List.of("removed done", "cleared")));
        assertFalse(events.contains("removed endless"));

        manager.cancel(running);
        awaitFinished(running);
        assertEquals(Operation.State.CANCELLED, running.getState());
        // Cancelling appends "Cancelled" after the body's own messages.
        assertEquals(List.of("started", "Cancelled"), running.getStatusLog());
        // The manager is idle once no operation is still running.
        assertTrue(manager.isIdle());
        manager.shutdown();
    }
}
