/*
 * Checks the comparison settings types on their own: a full ComparisonConfig is turned into its
 * map form and rebuilt, CollectionConfig equality and hashing are checked against copies and a
 * differing projection, and a FieldMatchList holding an empty any-occurrence name is matched
 * against a dotted path. Each test builds its own objects, so no state is shared between them.
 */
package compare.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** The settings come back from their map form; configs differing in projection differ;
 * an empty name matched anywhere ends its search. */
class ComparisonConfigTest {

    @Test
    void settingsRoundTripThroughTheirMap() {
        FieldMatchList ignored = new FieldMatchList();
        ignored.add(new FieldMatch("price", MatchType.ANY_OCCURRENCE));
        FieldMatchList match = new FieldMatchList();
        match.add(new FieldMatch("code", MatchType.ABSOLUTE_PATH));
        // Most slots get non-default values, so a setting that toMap or fromMap drops or mixes up
        // makes the equality check below fail.
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig("db", "src", "{a: 1}", "{b: 0}"),
                new CollectionConfig("db", "tgt", "{}", "{}"), false, match, CompareMode.ALL_FIELDS_EXCEPT, null,
                ignored, 50, true, true, 0.01, false);

        // The config goes out through toMap and back through fromMap, so the check after it relies
        // on ComparisonConfig.equals covering the settings.
        ComparisonConfig back = ComparisonConfig.fromMap(config.toMap());

        assertEquals(config, back);
        assertEquals(CompareMode.ALL_FIELDS_EXCEPT, back.getCompareMode());
        // The ignored field is described with its match type in parentheses, so "price" with
        // ANY_OCCURRENCE reads "price (any)".
        assertEquals("All fields, except: price (any)", back.describeComparisonFields());
        assertEquals("code", back.describeMatchFields());
        assertEquals(0.01, back.getFloatTolerance());
        assertEquals(true, back.isCompareFloatsWithTolerance());
        assertEquals(false, back.isTreatNullAsMissing());
        // namespace joins database and collection with a dot, so "db" and "src" give "db.src".
        assertEquals("db.src", back.getSourceConfig().namespace());
    }

    @Test
    void projectionTakesPartInEquality() {
        CollectionConfig a = new CollectionConfig("db", "c", "{}", "{x: 1}");
        CollectionConfig b = new CollectionConfig("db", "c", "{}", "{y: 1}");
        // Database, collection and filter are the same and only the projections {x: 1} and {y: 1}
        // differ, so equality has to look at the projection.
        assertNotEquals(a, b);
        assertEquals(a, a.copy());
        assertEquals(a.hashCode(), a.copy().hashCode());
    }

    @Test
    void emptyAnyOccurrenceNameEndsItsSearch() {
        FieldMatchList list = new FieldMatchList();
        list.add(new FieldMatch("", MatchType.ANY_OCCURRENCE));
        // The preemptive five-second timeout turns a search stuck on the empty name into a failure
        // rather than a hang; once it returns, "a.b" must not match.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> list.matchesPath("a.b")));
    }
}
