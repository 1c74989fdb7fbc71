/*
 * Single-method test of whether an item matches; implementations decide the criteria.
 */
package app.utils.connman;

public interface Filter {
    boolean matches(Object item);
}
