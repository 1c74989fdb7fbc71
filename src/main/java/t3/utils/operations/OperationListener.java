package t3.utils.operations;

/**
 * Told by the {@link OperationManager} when an operation is added, changes (state or status log),
 * is removed, or when the finished operations are cleared. Updates come on the thread of the
 * operation; a listener that touches widgets moves to the UI thread itself.
 */
public interface OperationListener
{
    void operationAdded(Operation op);

    void operationUpdated(Operation op);

    void operationRemoved(Operation op);

    void operationsCleared();
}
