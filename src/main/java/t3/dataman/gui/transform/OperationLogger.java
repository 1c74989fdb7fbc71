package t3.dataman.gui.transform;

/**
 * Receives the messages of transform steps (e.g. the status log of the running operation).
 */
@FunctionalInterface
public interface OperationLogger {

  void log(String message);
}
