/*
 * Checks CompareDialog's parsing of a typed field list: an entry with an empty name and the (any)
 * suffix is dropped from the list, and matching against the remaining names must finish within
 * five seconds.
 */
package t3.compare.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import compare.config.FieldMatchList;

/** The field lists typed in the compare dialog. */
class CompareDialogTest {

    @Test
    void anEmptyNameMatchedAnywhereIsLeftOut() {
        FieldMatchList fields = CompareDialog.parse("a (any), (any), b");
        assertEquals("a (any), b", CompareDialog.describe(fields));
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> fields.matchesPath("x.b"));
    }
}
