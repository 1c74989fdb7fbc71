/*
 * Feeds shell-style JSON to the index validators and checks only whether each one returns an
 * error. A present Optional means the input was refused, and an empty one means it passed. Key
 * specs, general options, text and geo options and collation each get one accepted case and a few
 * refused ones.
 */
package t3.dataman.gui.index.validation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.convert.DocumentValues;
import t3.utils.document.Document2;

/** The checks the JSON stage and the build rest on. */
class ValidatorsTest {

	/**
	 * Document.parse accepts unquoted keys and single quotes, so the cases stay short; the result
	 * is turned into the Document2 tree the validators take.
	 */
	static Document2 doc(String json) {
		return DocumentValues.fromBson(Document.parse(json));
	}

	@Test
	void keysNeedKnownTypes() {
		// Ascending and descending numbers, including a double, and the named kinds 'text' and
		// '2dsphere' are accepted. An empty key set and an unknown string kind are refused.
		assertFalse(IndexOptionsValidator.validateFields(doc("{a: 1, b: -1.0, t: 'text', g: '2dsphere'}")).isPresent());
		assertTrue(IndexOptionsValidator.validateFields(doc("{}")).isPresent());
		assertTrue(IndexOptionsValidator.validateFields(doc("{a: 'up'}")).isPresent());
	}

	@Test
	void optionsAreCheckedAndServerExtrasAccepted() {
		// The server-added entries v and ns pass alongside user options. A TTL of zero passes,
		// while -1 below does not.
		assertFalse(IndexOptionsValidator.validateOptions(doc("{v: 2, ns: 'shop.orders', name: 'x', unique: true, expireAfterSeconds: 0}")).isPresent());
		assertTrue(IndexOptionsValidator.validateOptions(doc("{expireAfterSeconds: -1}")).isPresent());
		assertTrue(IndexOptionsValidator.validateOptions(doc("{unique: 'yes'}")).isPresent());
		assertFalse(TextOptionsValidator.validate(doc("{weights: {}}")).isPresent());
		// An empty weights map is allowed, but a weight of zero is refused.
		assertTrue(TextOptionsValidator.validate(doc("{weights: {title: 0}}")).isPresent());
		// Bounds with min above max are refused, and so is a bits value of 40.
		assertTrue(GeoOptionsValidator.validate(doc("{min: 10.0, max: -10.0}")).isPresent());
		assertTrue(GeoOptionsValidator.validate(doc("{bits: 40}")).isPresent());
	}

	@Test
	void collationNeedsAKnownLocaleAndKnownValues() {
		assertFalse(CollationValidator.validate(doc("{collation: {locale: 'fr', strength: 2, caseFirst: 'upper', version: '57.1'}}")).isPresent());
		// A collation without a locale is refused, as are an unknown locale and an unknown
		// alternate value.
		assertTrue(CollationValidator.validate(doc("{collation: {strength: 2}}")).isPresent());
		assertTrue(CollationValidator.validate(doc("{collation: {locale: 'xx'}}")).isPresent());
		assertTrue(CollationValidator.validate(doc("{collation: {locale: 'fr', alternate: 'none'}}")).isPresent());
	}
}
