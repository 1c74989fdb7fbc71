package t3.utils.export;

/**
 * Something that writes data out in an export format; named by export menu entries and requests.
 */
public interface Exporter {
}
