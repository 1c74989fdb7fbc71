/*
 * Converts one field value between field types and hands out writers that turn documents into
 * text. convert first rejects null values and source types outside isConvertible, then picks a
 * branch by target type. The branches share toNumber for numeric targets and toText for text, and
 * return null for any value they cannot represent. Lists and Maps stand for arrays and objects, as
 * DocumentValues produces them.
 */
package t3.utils.convert;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

import t3.utils.ValueConverterApi;
import t3.utils.ValueFormatter;
import t3.utils.document.FieldType;
import t3.utils.export.ExportFormat;

/**
 * Converts field values from one {@link FieldType} to another, and writes documents as text.
 */
public class ValueConverter implements ValueConverterApi, ValueFormatter {

    /**
     * Whether values of that type can be converted at all (binary, null and other server values
     * cannot).
     */
    public static boolean isConvertible(FieldType type) {
        // Binary, null and other types fall to the default and are not convertible.
        switch (type) {
            case STRING:
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case BOOLEAN:
            case DATE:
            case OBJECT_ID:
            case OBJECT:
            case ARRAY:
                return true;
            default:
                return false;
        }
    }

    /**
     * The value converted to the target type, or null when it cannot be. Array values are Lists
     * and object values Maps (see {@link DocumentValues}).
     */
    public Object convert(FieldType from, Object value, FieldType to) {
        // A null value or a source type that is not convertible gives null for every target.
        if (value == null || !isConvertible(from))
            return null;
        switch (to) {
            case STRING:
                return toText(value);
            case NUMBER_INT: {
                Double number = toNumber(value);
                // The range check keeps intValue from clamping out-of-range numbers; values inside
                // are truncated toward zero, so "12.9" gives 12 and 3e9 gives null.
                return number != null && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? (Object) number.intValue() : null;
            }
            case NUMBER_LONG: {
                if (value instanceof Long)
                    return value;
                // Whole-number text is parsed straight to long so values above 2^53 keep every
                // digit, which a trip through double would round; text past the long range gives
                // null.
                if (value instanceof String && ((String) value).trim().matches("[-+]?\\d+")) {
                    try {
                        return Long.parseLong(((String) value).trim());
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                Double number = toNumber(value);
                // Other values go through double, so a fraction is truncated toward zero.
                return number != null && number >= Long.MIN_VALUE && number <= Long.MAX_VALUE ? (Object) number.longValue() : null;
            }
            case NUMBER:
                return toNumber(value);
            case BOOLEAN:
                if (value instanceof Boolean)
                    return value;
                // Any non-zero number is true and zero is false.
                if (value instanceof Number)
                    return ((Number) value).doubleValue() != 0;
                if (value instanceof String) {
                    String text = ((String) value).trim();
                    // Only the words true and false, in any case, convert; text such as "1" or
                    // "yes" gives null.
                    if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
                        return Boolean.valueOf(text);
                }
                return null;
            case DATE:
                if (value instanceof Date)
                    return value;
                // Integers and longs are read as milliseconds since the epoch.
                if (value instanceof Long || value instanceof Integer)
                    return new Date(((Number) value).longValue());
                // ObjectId.getDate gives the id's embedded creation time, which has whole-second
                // precision.
                if (value instanceof ObjectId)
                    return ((ObjectId) value).getDate();
                if (value instanceof String) {
                    try {
                        // Text must be an ISO-8601 instant, the form toText writes dates in; other
                        // date text gives null.
                        return Date.from(Instant.parse(((String) value).trim()));
                    } catch (DateTimeParseException e) {
                        return null;
                    }
                }
                return null;
            case OBJECT_ID:
                if (value instanceof ObjectId)
                    return value;
                // ObjectId.isValid accepts only 24-character hexadecimal text.
                if (value instanceof String && ObjectId.isValid(((String) value).trim()))
                    return new ObjectId(((String) value).trim());
                return null;
            case ARRAY:
                // A single value becomes a one-element list; a list passes through as it is.
                return value instanceof List ? value : Collections.singletonList(value);
            case OBJECT:
                // Only a Map converts to an object; any other value gives null.
                return value instanceof Map ? value : null;
            default:
                return null;
        }
    }

    /**
     * Maps and Lists become relaxed JSON text, dates ISO-8601 instants, and anything else its
     * String.valueOf form.
     */
    private static String toText(Object value) {
        JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();
        if (value instanceof Map)
            return new Document((Map<String, Object>) value).toJson(settings);
        if (value instanceof List) {
            // A bare list cannot be written as a JSON document, so it is wrapped under one key and
            // the text from the first '[' to the last ']' is kept: [1, 2] writes as {"a": [1, 2]}
            // and yields "[1, 2]".
            String json = new Document("a", value).toJson(settings);
            return json.substring(json.indexOf('['), json.lastIndexOf(']') + 1);
        }
        if (value instanceof Date)
            return ((Date) value).toInstant().toString();
        return String.valueOf(value);
    }

    private static Double toNumber(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1.0 : 0.0;
        // Dates become their milliseconds since the epoch, the number the DATE branch turns back
        // into a date.
        if (value instanceof Date)
            return (double) ((Date) value).getTime();
        if (value instanceof String) {
            try {
                double number = Double.parseDouble(((String) value).trim());
                // Double.parseDouble also accepts "NaN" and "Infinity", which this check turns
                // into null.
                return Double.isFinite(number) ? number : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Each call makes a new writer; withFormat gives the same result.
     */
    @Override
    public FormattedWriter forFormat(ExportFormat format) {
        return new FormattedWriter(format);
    }

    @Override
    public FormattedWriter withFormat(ExportFormat format) {
        return forFormat(format);
    }
}
