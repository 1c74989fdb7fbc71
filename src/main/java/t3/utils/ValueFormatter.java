package t3.utils;

import t3.utils.convert.FormattedWriter;
import t3.utils.export.ExportFormat;

/**
 * Formats documents as text of a chosen format.
 */
public interface ValueFormatter {

    FormattedWriter withFormat(ExportFormat format);
}
