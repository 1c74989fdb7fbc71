package t3.utils.data;

/**
 * A source that data is exported from.
 */
public interface ExportSource {
}
