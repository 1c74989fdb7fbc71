package t3.utils.export;

/**
 * The options of an export request.
 */
public class ExportOptions {
}
