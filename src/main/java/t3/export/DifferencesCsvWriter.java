/*
 * Turns comparison results into CSV text and sends it to the clipboard or to a file. fieldNames
 * builds the choice of columns. write lays out a header in which each non-key field gets a source
 * and a target column, then prints one record per result. text turns each BSON value into a string
 * and, when asked, escapes control characters itself. The quote, escape and null settings of the
 * printer are chosen together with that escaping, so changing one of them changes how values come
 * out.
 */
package t3.export;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import compare.config.DocumentComparer;
import t3.compare.engine.results.ComparisonResult;
import t3.export.dialog.ExportOptions;

/**
 * Writes the differences of a comparison as CSV: one record per pair that is not equal, with the
 * key fields, the status and, for each chosen field, its source and target values.
 */
public final class DifferencesCsvWriter {

    /** The column holding the status of a pair (source only, target only, different). */
    public static final String STATUS = "status";

    /**
     * Relaxed JSON is used for the values that have no direct string form.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private DifferencesCsvWriter() {
    }

    /**
     * The fields an export offers: the key fields, the status, then every differing field.
     */
    public static List<String> fieldNames(List<String> keyFields, List<ComparisonResult> differences) {
        // A linked set keeps first-seen order and drops repeats. A key field that also differs
        // therefore stays once, in its key position.
        Set<String> names = new LinkedHashSet<>(keyFields);
        names.add(STATUS);
        for (ComparisonResult result : differences) {
            names.addAll(result.getDifferingFields());
        }
        return new ArrayList<>(names);
    }

    /**
     * The CSV text of the differences for the chosen fields and format.
     */
    public static String write(List<ComparisonResult> differences, List<String> keyFields, ExportOptions options)
            throws IOException {
        // The option list is untyped, so each entry is cast to String here.
        List<String> fields = new ArrayList<>();
        for (Object name : options.getFieldNames()) {
            fields.add((String) name);
        }
        List<String> header = new ArrayList<>();
        for (String field : fields) {
            // With key "id" and fields [id, status, price], the header is id, status, price
            // (source), price (target).
            if (field.equals(STATUS) || keyFields.contains(field)) {
                header.add(field);
            } else {
                header.add(field + " (source)");
                header.add(field + " (target)");
            }
        }
        char quote = options.getQuoteCharacter();
        // With '\0' as the quote there is no quoting. The printer's backslash escape is then set
        // only when control escaping is off, because escapeControl already escapes backslash and
        // delimiter and the printer would double them.
        CSVFormat format = CSVFormat.DEFAULT.builder()
                .setDelimiter(options.getDelimiter())
                .setQuote(quote == '\0' ? null : quote)
                .setEscape(quote == '\0' && !options.isEscapeControl() ? Character.valueOf('\\') : null)
                .setRecordSeparator(options.getRecordSeparator())
                .setNullString(options.isNullsAsEmpty() ? "" : "null")
                .setHeader(header.toArray(new String[0]))
                .build();
        StringWriter out = new StringWriter();
        try (CSVPrinter printer = new CSVPrinter(out, format)) {
            for (ComparisonResult result : differences) {
                List<String> record = new ArrayList<>();
                for (String field : fields) {
                    if (field.equals(STATUS)) {
                        record.add(text(result.getStatus().toString(), options));
                    } else if (keyFields.contains(field)) {
                        // Key fields take one column. A pair with only a target document reads its
                        // key from the target.
                        Document side = result.getSourceDocument() != null ? result.getSourceDocument() : result.getTargetDocument();
                        record.add(text(valueAt(side, field), options));
                    } else {
                        // The source and target columns are added in the same order as the header
                        // pair.
                        record.add(text(valueAt(result.getSourceDocument(), field), options));
                        record.add(text(valueAt(result.getTargetDocument(), field), options));
                    }
                }
                printer.printRecord(record);
            }
        }
        return out.toString();
    }

    /**
     * Writes the differences to the clipboard or to the file that the options name.
     */
    public static void export(Display display, List<ComparisonResult> differences, List<String> keyFields,
            ExportOptions options) throws IOException {
        // The whole CSV is built before anything is written, so an IOException while printing
        // leaves neither the clipboard nor the file changed.
        String csv = write(differences, keyFields, options);
        if (options.isClipboardSelected()) {
            Clipboard clipboard = new Clipboard(display);
            try {
                clipboard.setContents(new Object[] { csv }, new Transfer[] { TextTransfer.getInstance() });
            } finally {
                // The clipboard is disposed even when setting its contents fails.
                clipboard.dispose();
            }
        } else {
            Path path = Path.of(options.getFilePath());
            // A bare file name has no parent, and no directories are created for it.
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            // Files.writeString creates the file or truncates an existing one.
            Files.writeString(path, csv, StandardCharsets.UTF_8);
        }
    }

    private static Object valueAt(Document doc, String field) {
        // A side that is absent, such as the target of a source-only pair, yields null.
        return doc == null ? null : DocumentComparer.valueAt(doc, field);
    }

    private static String text(Object value, ExportOptions options) {
        if (value == null) {
            return null;
        }
        String s;
        if (value instanceof String) {
            s = (String) value;
        } else if (value instanceof Number || value instanceof Boolean) {
            s = value.toString();
        } else if (value instanceof ObjectId) {
            s = ((ObjectId) value).toHexString();
        } else if (value instanceof Date) {
            s = ((Date) value).toInstant().toString();
        } else {
            // The value is wrapped as {"v": ...}. The text after the first colon, with the last
            // brace cut off, is the value's JSON, so [1, 2] gives "[1, 2]".
            String json = new Document("v", value).toJson(JSON);
            s = json.substring(json.indexOf(':') + 1, json.length() - 1).trim();
        }
        // A delimiter is passed only when there is no quote character, so that escapeControl also
        // escapes it and the backslash.
        return options.isEscapeControl() ? escapeControl(s, options.getQuoteCharacter() == '\0' ? options.getDelimiter() : null) : s;
    }

    /**
     * Control characters as backslash sequences. Without a quote character the backslash and the
     * delimiter are escaped here too, in place of the CSV printer (which would double the backslashes).
     */
    private static String escapeControl(String s, Character delimiter) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                // The usual control characters get their short backslash forms, so a line break
                // inside a value becomes the two characters \n.
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    // With a comma delimiter, "a,b" becomes "a\,b" and "c\d" becomes "c\\d".
                    if (delimiter != null && (c == '\\' || c == delimiter)) {
                        sb.append('\\').append(c);
                    } else if (Character.isISOControl(c)) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
