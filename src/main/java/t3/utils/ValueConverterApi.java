package t3.utils;

import t3.utils.convert.FormattedWriter;
import t3.utils.export.ExportFormat;

/**
 * Turns documents into text of a chosen format.
 */
public interface ValueConverterApi {

    FormattedWriter forFormat(ExportFormat format);
}
