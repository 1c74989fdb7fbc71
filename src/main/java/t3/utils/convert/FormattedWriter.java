/*
 * Turns a document tree into relaxed extended JSON text through DocumentValues and the BSON JSON
 * writer, with the layout set by the export format given at construction.
 */
package t3.utils.convert;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.document.ObjectNode;
import t3.utils.export.ExportFormat;

/**
 * Writes documents as text in one {@link ExportFormat}.
 */
public class FormattedWriter {
    private final ExportFormat format;

    public FormattedWriter(ExportFormat format) {
        this.format = format;
    }

    public FormattedText convert(ObjectNode document) {
        // Only JSON_SIMPLE_MULTILINE is indented; every other format gives single-line JSON.
        JsonWriterSettings settings = JsonWriterSettings.builder()
                .outputMode(JsonMode.RELAXED)
                .indent(format == ExportFormat.JSON_SIMPLE_MULTILINE)
                .build();
        return new FormattedText(DocumentValues.toBson(document).toJson(settings));
    }

    public FormattedText format(ObjectNode document) {
        return convert(document);
    }
}
