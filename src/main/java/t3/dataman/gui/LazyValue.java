package t3.dataman.gui;

import java.util.Optional;
import java.util.function.Supplier;

import t3.utils.operations.Operation;

/**
 * Holds a supplier whose result is only fetched when resolve() is called. Until then the stored
 * Optional value is empty.
 */
public class LazyValue {

  private volatile boolean initialized = false;
  private Optional value = Optional.empty();
  private final Supplier supplier;


  public LazyValue(Supplier supplier) {
    this.supplier = supplier;
  }

  /**
   * Runs the supplier on every call and overwrites the earlier value. A null result is stored as
   * an empty Optional.
   */
  public  Optional resolve() {
    value = Optional.ofNullable((Operation) supplier.get());
    initialized = true;
    return value;
  }

  public  Optional getValue() {
    return value;
  }

  public boolean isInitialized() {
    return initialized;
  }

  public static LazyValue empty() {
    return new LazyValue(() -> null);
  }
}
