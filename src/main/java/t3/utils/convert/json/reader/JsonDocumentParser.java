/*
 * Parses JSON text into a Document2 by recursive descent over one cursor into the text: readValue
 * looks at the next character and hands off to the object, array, string, number or literal
 * readers. Objects are built as LinkedHashMaps, so field order is kept, and unwrap turns
 * single-field wrapper objects into plain values. The finished map is wrapped in an
 * org.bson.Document and converted by DocumentValues.fromBson. All readers share text, pos and
 * relaxed, which parse resets, so an instance runs one parse at a time.
 */
package t3.utils.convert.json.reader;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

import t3.utils.convert.DocumentValues;
import t3.utils.document.Document2;
import t3.utils.errors.JsonParseException;

/**
 * Reads a JSON object into a {@link Document2}. Whole numbers become Integer (Long when too big),
 * others Double; the wrappers {"$oid"}, {"$date"}, {"$numberLong"}, {"$numberInt"} and
 * {"$numberDouble"} that the relaxed JSON writer makes are read back as their values.
 */
public class JsonDocumentParser {
    private String text;
    /**
     * Index of the next unread character; each reader returns with it just past what it consumed.
     */
    private int pos;
    private boolean relaxed;

    /**
     * @param relaxed also accept field names without quotes and strings in single quotes, as
     *            typed in the MongoDB shell
     */
    public Document2 parse(String text, boolean relaxed) throws JsonParseException {
        this.text = text == null ? "" : text;
        this.pos = 0;
        this.relaxed = relaxed;
        skipSpace();
        if (peek() != '{')
            throw error("Expected '{'");
        Object value = readValue();
        skipSpace();
        if (pos < this.text.length())
            throw error("Unexpected text after the document");
        // The top level can still be a non-map: {"$numberLong":"5"} passes the '{' check but
        // readObject unwraps it to a Long.
        if (!(value instanceof Map))
            throw error("Expected a document");
        return DocumentValues.fromBson(new org.bson.Document((Map<String, Object>) value));
    }

    private Object readValue() throws JsonParseException {
        skipSpace();
        char c = peek();
        if (c == '{')
            return readObject();
        if (c == '[')
            return readArray();
        if (c == '"' || (relaxed && c == '\''))
            return readString();
        if (c == '-' || (c >= '0' && c <= '9'))
            return readNumber();
        // Literals match by prefix only, so "trueX" takes "true" and the caller then fails at 'X'
        // when it looks for ',' or a closing bracket.
        if (text.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (text.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (text.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        // At the end of the text peek returns '\0', which is why that case gets its own message.
        throw error(pos >= text.length() ? "Unexpected end of text" : "Unexpected character '" + c + "'");
    }

    private Object readObject() throws JsonParseException {
        // The position of the '{' is kept so that a bad wrapper value is reported there.
        int start = pos;
        pos++;
        Map<String, Object> fields = new LinkedHashMap<>();
        skipSpace();
        if (peek() == '}') {
            pos++;
            return fields;
        }
        while (true) {
            skipSpace();
            String name = readName();
            skipSpace();
            expect(':');
            // With a duplicate name the later value wins, but the field keeps the place of its
            // first occurrence.
            fields.put(name, readValue());
            skipSpace();
            if (peek() == ',') {
                pos++;
            } else if (peek() == '}') {
                pos++;
                break;
            } else {
                throw error("Expected ',' or '}'");
            }
        }
        return unwrap(fields, start);
    }

    private String readName() throws JsonParseException {
        char c = peek();
        if (c == '"' || (relaxed && c == '\''))
            return readString();
        // An unquoted name may go on with letters, digits, '_', '$' and '.', so a.b is read as one
        // name.
        if (relaxed && (Character.isLetter(c) || c == '_' || c == '$')) {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_$.".indexOf(text.charAt(pos)) >= 0))
                pos++;
            return text.substring(start, pos);
        }
        throw error("Expected a field name");
    }

    private List<Object> readArray() throws JsonParseException {
        pos++;
        List<Object> values = new ArrayList<>();
        skipSpace();
        if (peek() == ']') {
            pos++;
            return values;
        }
        while (true) {
            values.add(readValue());
            skipSpace();
            if (peek() == ',') {
                pos++;
            } else if (peek() == ']') {
                pos++;
                return values;
            } else {
                throw error("Expected ',' or ']'");
            }
        }
    }

    private String readString() throws JsonParseException {
        // The opening quote is the only closing one, so a string in single quotes can hold double
        // quotes unescaped.
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= text.length())
                throw error("Unterminated string");
            char c = text.charAt(pos++);
            if (c == quote)
                return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length())
                throw error("Unterminated string");
            char e = text.charAt(pos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (pos + 4 > text.length())
                        throw error("Bad unicode escape");
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw error("Bad unicode escape");
                    }
                    pos += 4;
                    break;
                // Other escapes, such as \" \\ and \/, add the escaped character itself.
                default: sb.append(e);
            }
        }
    }

    private Object readNumber() throws JsonParseException {
        int start = pos;
        if (peek() == '-')
            pos++;
        // A number stays whole only when it has nothing but digits after an optional '-'; '+' or
        // '-' is taken only right after e or E. For example, 1e5 becomes the Double 100000.0.
        boolean whole = true;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c >= '0' && c <= '9') {
                pos++;
            } else if (c == '.' || c == 'e' || c == 'E' || ((c == '+' || c == '-') && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E'))) {
                whole = false;
                pos++;
            } else {
                break;
            }
        }
        String number = text.substring(start, pos);
        try {
            if (whole) {
                long value = Long.parseLong(number);
                // 42 gives an Integer; 3000000000 is above Integer.MAX_VALUE and gives a Long.
                return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Object) (int) value : (Object) value;
            }
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            // Digits beyond the long range, such as 99999999999999999999, become the Double
            // 1.0E20; a lone "-" fails the pattern.
            if (whole && number.matches("-?\\d+"))
                return Double.parseDouble(number);
            // The cursor goes back so the error points at the start of the number.
            pos = start;
            throw error("Bad number '" + number + "'");
        }
    }

    private Object unwrap(Map<String, Object> fields, int start) throws JsonParseException {
        // Only single-field objects are wrappers; {"$oid": "...", "x": 1} stays a map.
        if (fields.size() != 1)
            return fields;
        Map.Entry<String, Object> entry = fields.entrySet().iterator().next();
        Object value = entry.getValue();
        try {
            switch (entry.getKey()) {
                case "$oid":
                    // A value that is not a string throws ClassCastException; text that is not a
                    // valid id throws IllegalArgumentException; both are reported as a bad value.
                    return new ObjectId((String) value);
                case "$numberLong":
                    return Long.parseLong((String) value);
                case "$numberInt":
                    return Integer.parseInt((String) value);
                case "$numberDouble":
                    return Double.parseDouble((String) value);
                case "$date":
                    // Nested wrappers are already unwrapped, so {"$date": {"$numberLong": "0"}}
                    // arrives as Long 0 and gives the epoch; a string must be in the ISO-8601
                    // instant form that Instant.parse reads.
                    if (value instanceof String)
                        return Date.from(Instant.parse((String) value));
                    if (value instanceof Number)
                        return new Date(((Number) value).longValue());
                    // A $date holding anything else, such as a boolean, stays an ordinary map.
                    return fields;
                default:
                    return fields;
            }
        } catch (ClassCastException | IllegalArgumentException | DateTimeParseException e) {
            pos = start;
            throw error("Bad " + entry.getKey() + " value");
        }
    }

    private void expect(char c) throws JsonParseException {
        if (peek() != c)
            throw error("Expected '" + c + "'");
        pos++;
    }

    private char peek() {
        // '\0' starts no token, so each caller fails with its own message at the end of the text.
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private JsonParseException error(String message) {
        int line = 1;
        int lineStart = 0;
        for (int i = 0; i < pos && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
        return new JsonParseException(message, pos, line, pos - lineStart + 1);
    }
}
