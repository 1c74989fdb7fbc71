/*
 * Checks JsonDocumentParser in three ways. Text written by ValueConverter in the simple multiline
 * JSON format must read back to an equal document, with int, long and ObjectId types kept.
 * Shell-style keys and quotes are accepted only when the second argument is true. Malformed input
 * raises JsonParseException carrying its offset, line and column.
 */
package t3.utils.convert.json.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Date;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.convert.DocumentValues;
import t3.utils.convert.ValueConverter;
import t3.utils.document.Document2;
import t3.utils.document.FieldType;
import t3.utils.errors.JsonParseException;
import t3.utils.export.ExportFormat;

class JsonDocumentParserTest {

    @Test
    void writtenDocumentsReadBackWithTheirTypes() throws Exception {
        // Covers an id, int, long, double, a string with quotes, a newline and a non-ASCII letter,
        // a boolean, a null, a date, and nested arrays and documents.
        Document original = new Document("_id", new ObjectId("5f1d7f3e9a1b2c3d4e5f6a7b"))
                .append("n", 3).append("big", 5_000_000_000L).append("d", 1.5)
                .append("s", "a \"q\"\n\u00e9").append("b", true).append("none", null)
                .append("when", new Date(1_600_000_000_000L))
                .append("sub", new Document("k", Arrays.asList(1, "two", new Document("x", -2.0e-3))));
        String text = new ValueConverter().forFormat(ExportFormat.JSON_SIMPLE_MULTILINE)
                .convert(DocumentValues.fromBson(original)).text;
        // Confirms the written form really spans lines, so the parser is fed newlines.
        assertEquals(true, text.contains("\n"));

        Document2 parsed = new JsonDocumentParser().parse(text, true);
        assertEquals(original, DocumentValues.toBson(parsed));
        assertEquals(FieldType.NUMBER_INT, parsed.getField("n").getType());
        assertEquals(FieldType.NUMBER_LONG, parsed.getField("big").getType());
        assertEquals(FieldType.OBJECT_ID, parsed.getField("_id").getType());
        // Array elements take their index as a path segment: sub, then k, then element 2, then x.
        assertEquals("sub.k.2.x", parsed.findNode("sub.k.2.x").getPath());
    }

    @Test
    void shellSyntaxOnlyWhenRelaxed() throws Exception {
        String shell = "{age: {$gt: 5}, 'name': 'x'}";
        assertEquals(Document.parse(shell), DocumentValues.toBson(new JsonDocumentParser().parse(shell, true)));
        assertThrows(JsonParseException.class, () -> new JsonDocumentParser().parse(shell, false));
    }

    @Test
    void faultsGiveTheirPlace() {
        JsonParseException e = assertThrows(JsonParseException.class,
                () -> new JsonDocumentParser().parse("{\n  \"a\": 1,\n  \"b\" 2\n}", true));
        assertEquals("Expected ':'", e.getMessage());
        assertEquals(18, e.getOffset());
        assertEquals(3, e.getLine());
        assertEquals(7, e.getColumn());
        // A top-level array, trailing text after the document and an unterminated string are each
        // refused.
        assertThrows(JsonParseException.class, () -> new JsonDocumentParser().parse("[1]", true));
        assertThrows(JsonParseException.class, () -> new JsonDocumentParser().parse("{\"a\": 1} x", true));
        assertThrows(JsonParseException.class, () -> new JsonDocumentParser().parse("{\"a\": \"open", true));
    }
}
