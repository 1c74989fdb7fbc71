/*
 * Exercises the transform steps one source document at a time: add field, change type, extract
 * array, insert relationship and unwind. Each step gets a working copy and the untouched source
 * through run. It hands back an OperationResult that maps a CollectionInfo to the documents
 * produced for it, and the helpers turn those into BSON for comparison. Messages the steps report
 * go into the shared log list, which the tests read in order. Several steps keep counters across
 * calls, so the same instance is applied repeatedly to see how keys and row numbers advance.
 */
package t3.dataman.gui.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Binary;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.transform.CollectionInfo;
import t3.utils.convert.DocumentValues;
import t3.utils.document.Document2;
import t3.utils.document.FieldType;

class TransformStepsTest {
    /**
     * Results are looked up under these two collection descriptors.
     */
    private final CollectionInfo people = new CollectionInfo("people");
    private final CollectionInfo tags = new CollectionInfo("tags");
    /**
     * Collects every message passed to a step's logger. JUnit makes a fresh instance per test, so
     * each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    private static Document2 doc(String json) {
        return DocumentValues.fromBson(Document.parse(json));
    }

    private static Document bson(Object document) {
        return DocumentValues.toBson((Document2) document);
    }

    /** Runs the step on a working copy, as the transform does, reading from the original. */
    private OperationResult run(Operation step, Document2 source) {
        return step.apply(source.copyDocument(), source, log::add);
    }

    /**
     * Raw types: each list holds Document2 entries, and callers cast elements themselves.
     */
    private static List docs(OperationResult result, CollectionInfo collection) {
        return (List) result.getResults().get(collection);
    }

    @Test
    void addFieldAddsEmptyCopiedAndArrayFields() {
        Document2 source = doc("{_id: 1, name: 'Ann', address: {city: 'Oslo'}, list: [1, 2]}");

        // An empty parent path and a type create a new empty field of that type at the top level.
        Operation empty = new AddFieldOperation(people, "info", "", FieldType.OBJECT);
        Document2 working = source.copyDocument();
        empty.apply(working, source, log::add);
        // The second apply on the same working copy still leaves a single info field, so adding an
        // existing name does not duplicate it.
        empty.apply(working, source, log::add);
        assertEquals(Document.parse("{_id: 1, name: 'Ann', address: {city: 'Oslo'}, list: [1, 2], info: {}}"), bson(working));

        // With a parent path, the copied value lands inside that parent: address.city is copied as
        // town into address.
        OperationResult copied = run(new AddFieldOperation(people, "town", "address", "address.city"), source);
        assertEquals(Document.parse("{city: 'Oslo', town: 'Oslo'}"), bson(docs(copied, people).get(0)).get("address"));
        // Copying an object-valued field gives an empty object under home rather than a copy of
        // its children.
        OperationResult copiedObject = run(new AddFieldOperation(people, "home", "", "address"), source);
        assertEquals(new Document(), bson(docs(copiedObject, people).get(0)).get("home"));

        // When the parent is an array, the value is appended as a new element and the given name
        // is not used. The new element's path ends in its index, list.2.
        OperationResult intoArray = run(new AddFieldOperation(people, "ignored", "list", "name"), source);
        Document2 withElement = (Document2) docs(intoArray, people).get(0);
        assertEquals(Arrays.asList(1, 2, "Ann"), bson(withElement).get("list"));
        assertEquals("list.2", withElement.findNode("list.2").getPath());

        // A source path that does not exist leaves the document unchanged and logs one message
        // with the path and the _id.
        OperationResult missing = run(new AddFieldOperation(people, "x", "", "nowhere"), source);
        assertEquals(bson(source), bson(docs(missing, people).get(0)));
        assertEquals(List.of("Failed to find source field nowhere in document with id: 1"), log);
    }

    @Test
    void changeTypeConvertsInPlaceOrFallsBack() {
        Document2 source = doc("{_id: 7, a: '42', b: 'abc', c: 3}");
        // The binary field d gives a value that cannot be turned into a number.
        source.addChild(DocumentValues.toNode("d", new Binary(new byte[] {1})));

        // The string '42' becomes the int 42, and the field keeps its place in key order. Its
        // stored type becomes NUMBER_INT; the last argument is the fallback value.
        OperationResult converted = run(new ChangeTypeOperation(people, "a", FieldType.NUMBER_INT, -1), source);
        Document2 result = (Document2) docs(converted, people).get(0);
        assertEquals(Arrays.asList("_id", "a", "b", "c", "d"), new ArrayList<>(bson(result).keySet()));
        assertEquals(42, result.getFieldValue("a"));
        assertEquals(FieldType.NUMBER_INT, result.getField("a").getType());
        assertEquals("3", bson(docs(run(new ChangeTypeOperation(people, "c", FieldType.STRING, ""), source), people).get(0)).get("c"));
        // Successful conversions log nothing.
        assertTrue(log.isEmpty());

        // 'abc' cannot be read as an int, so the fallback -1 is stored and a message with the _id,
        // field and original type is logged. Binary d likewise gets its fallback 0L.
        assertEquals(-1, ((Document2) docs(run(new ChangeTypeOperation(people, "b", FieldType.NUMBER_INT, -1), source), people).get(0)).getFieldValue("b"));
        assertEquals(0L, ((Document2) docs(run(new ChangeTypeOperation(people, "d", FieldType.NUMBER_LONG, 0L), source), people).get(0)).getFieldValue("d"));
        assertEquals(List.of(
                "7: field b is of type String and could not be converted. Using fallback value.",
                "7: field d is of type Binary and could not be converted. Using fallback value."), log);
    }

    @Test
    void extractArrayMakesRelatedDocumentsWithForeignKeys() {
        // One instance is shared, so its key counter carries from document to document: the first
        // parent gets key 0, the second gets 1.
        ExtractArrayOperation shared = new ExtractArrayOperation(people, tags, "tags", false);
        OperationResult first = run(shared, doc("{_id: 1, tags: ['a', 'b']}"));
        // The target collection comes first in the result map, ahead of the parent.
        assertEquals(Arrays.asList(tags, people), new ArrayList<>(first.getResults().keySet()));
        // Each element becomes one document holding the value under extractedValue and the
        // parent's key under the field name plus _foreignKey. The array in the parent is replaced
        // by that key.
        assertEquals(Document.parse("{extractedValue: 'a', tags_foreignKey: 0}"), bson(docs(first, tags).get(0)));
        assertEquals(Document.parse("{extractedValue: 'b', tags_foreignKey: 0}"), bson(docs(first, tags).get(1)));
        assertEquals(Document.parse("{_id: 1, tags_foreignKey: 0}"), bson(docs(first, people).get(0)));
        OperationResult second = run(shared, doc("{_id: 2, tags: ['c']}"));
        assertEquals(Document.parse("{_id: 2, tags_foreignKey: 1}"), bson(docs(second, people).get(0)));
        // a document without the field goes on unchanged
        assertEquals(Document.parse("{_id: 4}"), bson(docs(run(shared, doc("{_id: 4}")), people).get(0)));

        // With the key kept in the parent, each element becomes its own key, also when it converts.
        ExtractArrayOperation inParent = new ExtractArrayOperation(people, tags, "tags", true);
        // This new instance numbers from 0. The string '5' keeps its string value in
        // extractedValue, and 2.5, the third element, gets key 2.
        OperationResult keys = run(inParent, doc("{_id: 1, tags: ['5', 'x', 2.5]}"));
        assertEquals(Document.parse("{_id: 1, tags: [0, 1, 2]}"), bson(docs(keys, people).get(0)));
        assertEquals(Document.parse("{extractedValue: '5', tags_foreignKey: 0}"), bson(docs(keys, tags).get(0)));
        assertEquals(Document.parse("{extractedValue: 2.5, tags_foreignKey: 2}"), bson(docs(keys, tags).get(2)));

        // A non-array value is extracted as a single document. The key name is built from the last
        // path segment, b, and placed beside it inside a.
        OperationResult single = run(new ExtractArrayOperation(people, tags, "a.b", false), doc("{_id: 3, a: {b: 'v'}}"));
        assertEquals(Document.parse("{_id: 3, a: {b_foreignKey: 0}}"), bson(docs(single, people).get(0)));
        assertEquals(Document.parse("{extractedValue: 'v', b_foreignKey: 0}"), bson(docs(single, tags).get(0)));

        // A taken key name gets the same first free suffix in every document.
        ExtractArrayOperation taken = new ExtractArrayOperation(people, tags, "a", false);
        // With a_foreignKey already present and kept at 9, the key goes to a_foreignKey_1, and its
        // value still counts 0 then 1 across documents.
        for (int i = 0; i < 2; i++)
            assertEquals(Document.parse("{a_foreignKey: 9, a_foreignKey_1: " + i + "}"),
                    bson(docs(run(taken, doc("{a: [], a_foreignKey: 9}")), people).get(0)));
    }

    @Test
    void insertRelationshipCountsAutomaticallyOrByStep() {
        // The three-argument form advances the row number on each apply. With false, the number
        // stays put until incrementCounter is called.
        InsertRelationshipOperation automatic = new InsertRelationshipOperation("row", people, tags);
        InsertRelationshipOperation stepped = new InsertRelationshipOperation("row", people, tags, false);
        for (int i = 0; i < 3; i++) {
            assertEquals(i, ((Document2) docs(run(automatic, doc("{}")), people).get(0)).getFieldValue("row"));
            // The stepped counter is incremented only after i = 1, so it reads 0, 0, 1, which
            // matches i / 2 for i from 0 to 2.
            assertEquals(i / 2, ((Document2) docs(run(stepped, doc("{}")), people).get(0)).getFieldValue("row"));
            if (i % 2 == 1)
                stepped.incrementCounter();
        }
        // reset puts the automatic counter back to 0.
        automatic.reset();
        assertEquals(0, ((Document2) docs(run(automatic, doc("{}")), people).get(0)).getFieldValue("row"));
    }

    @Test
    void unwindGivesOneDocumentPerElementWithNestedSteps() {
        // The nested step reads n from the element being unwound, not from the top of the
        // document.
        AddFieldOperation name = new AddFieldOperation(tags, "name", "", "n");
        name.setSourceFromUnwind(true);
        UnwindOperation unwind = new UnwindOperation(tags, "items",
                Arrays.asList(name, new InsertRelationshipOperation("parent", tags, people, false)));

        OperationResult first = run(unwind, doc("{_id: 1, items: [{n: 'a'}, {n: 'b'}]}"));
        List out = docs(first, tags);
        assertEquals(2, out.size());
        // Each output is the whole source document, items array included, plus the fields the
        // nested steps added.
        assertEquals(Document.parse("{_id: 1, items: [{n: 'a'}, {n: 'b'}], name: 'a', parent: 0}"), bson(out.get(0)));
        assertEquals("b", ((Document2) out.get(1)).getFieldValue("name"));
        // The stepped relationship counter has moved to 1 for the next source document. A
        // non-array value is unwound as a single element.
        assertEquals(1, ((Document2) docs(run(unwind, doc("{_id: 2, items: 'solo'}")), tags).get(0)).getFieldValue("parent"));
        // A document without the field yields no results at all, not even the source.
        assertTrue(run(unwind, doc("{_id: 3}")).getResults().isEmpty());
    }

    @Test
    void stepsComeBackFromTheirMaps() {
        List<Operation> steps = List.of(
                new AddFieldOperation(people, "f", "a.b", FieldType.NUMBER_LONG),
                new AddFieldOperation(people, "g", "", "x.y"),
                new ChangeTypeOperation(people, "a", FieldType.DATE, 5),
                new ExtractArrayOperation(people, tags, "tags", true),
                new InsertRelationshipOperation("row", people, tags, false));
        for (Operation step : steps) {
            // The map form of each step rebuilds a step of the same class, with the same map and
            // toString.
            Map map = step.toMap();
            Operation back = Operation.fromMap(map);
            assertSame(step.getClass(), back.getClass());
            assertEquals(map, back.toMap());
            assertEquals(step.toString(), back.toString());
        }
        // fromMap gives null for an unwind step's map.
        assertNull(Operation.fromMap(new UnwindOperation(tags, "items", List.of()).toMap()));

        // Two distinct CollectionInfo objects for people end up under one key, holding two
        // documents.
        OperationResult result = new OperationResult();
        result.add(new CollectionInfo("people"), new Document2());
        result.add(people.copy(), new Document2());
        assertEquals(1, result.getResults().size());
        assertEquals(2, docs(result, people).size());
    }
}
