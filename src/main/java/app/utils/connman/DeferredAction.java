package app.utils.connman;

/**
 * An action run later, when a progress row is cancelled.
 */
public interface DeferredAction extends Runnable {
}
