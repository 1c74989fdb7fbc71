package t3.utils.data;

/**
 * A source that data is imported from.
 */
public interface ImportSource {
}
