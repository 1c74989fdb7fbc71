package t3.dataman.gui;

/**
 * How deep a {@link CollectionSelector} names its target: down to the collection.
 */
public enum SelectorLevel {
  COLLECTION
}
