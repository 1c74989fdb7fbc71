/*
 * Names a target collection by its name alone: equality and hash use only the name, with null
 * allowed, so transform output can be grouped by target in a map. toMap and fromMap round-trip
 * that name under the key "name".
 */
package t3.dataman.gui.transform;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Names a collection that transform steps write to. Equal names are the same collection.
 */
public class CollectionInfo {
  private final String name;

  public CollectionInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Gives a new instance that is equal to this one.
   */
  public CollectionInfo copy() {
    return new CollectionInfo(name);
  }

  public Map toMap() {
    Map map = new HashMap();
    map.put("name", name);
    return map;
  }

  public static CollectionInfo fromMap(Map map) {
    return new CollectionInfo((String)map.get("name"));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CollectionInfo && Objects.equals(name, ((CollectionInfo)o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
