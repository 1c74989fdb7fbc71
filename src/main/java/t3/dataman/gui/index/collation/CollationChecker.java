/*
 * Walks the entries of a collation document in order and returns the first problem as a message,
 * or empty when there is none or the document is null. Each known option is checked against the
 * value sets of the sibling collation classes, and locale must be a code in
 * CollationLocale.LOCALES. Any name not listed here, other than version, is rejected. The
 * missing-locale check runs only after every entry has passed, so a bad option is reported before
 * a missing locale.
 */
package t3.dataman.gui.index.collation;

import java.util.Optional;

import t3.utils.document.DocumentNode;
import t3.utils.document.ObjectNode;

/**
 * Checks a collation document: a known locale is required, every other option must have a value
 * MongoDB accepts. The server's own "version" entry is allowed.
 */
public final class CollationChecker {

	private CollationChecker() {
	}

	public static Optional<String> findError(ObjectNode collation) {
		if (collation == null) {
			return Optional.empty();
		}
		boolean hasLocale = false;
		for (DocumentNode node : collation.getChildren()) {
			String key = node.getName();
			Object value = node.getValue();
			switch (key) {
			case "locale":
				// The empty code is excluded explicitly because the "(not set)" entry maps to it.
				if (!(value instanceof String) || "".equals(value) || !CollationLocale.LOCALES.containsValue(value)) {
					return Optional.of("Unknown collation locale: " + value);
				}
				hasLocale = true;
				break;
			case "strength":
				// Any Number passes the type test and is reduced to its int value before the
				// lookup, so 3L checks as 3.
				if (!(value instanceof Number) || !CollationStrength.hasStrength(((Number) value).intValue())) {
					return Optional.of("The collation strength must be a number from 1 to 5.");
				}
				break;
			case "caseFirst":
				if (!CollationCaseFirst.hasCaseFirst(value instanceof String ? (String) value : null)) {
					return Optional.of("The collation caseFirst must be \"upper\", \"lower\" or \"off\".");
				}
				break;
			case "alternate":
				if (!CollationAlternate.hasAlternate(value instanceof String ? (String) value : null)) {
					return Optional.of("The collation alternate must be \"non-ignorable\" or \"shifted\".");
				}
				break;
			case "maxVariable":
				if (!CollationMaxVariable.hasMaxVariable(value instanceof String ? (String) value : null)) {
					return Optional.of("The collation maxVariable must be \"punct\" or \"space\".");
				}
				break;
			case "caseLevel":
			case "numericOrdering":
			case "backwards":
			case "normalization":
				if (!(value instanceof Boolean)) {
					return Optional.of("The collation option " + key + " must be true or false.");
				}
				break;
			case "version":
				break;
			default:
				return Optional.of("Unknown collation option: " + key);
			}
		}
		if (!hasLocale) {
			return Optional.of("A collation needs a locale.");
		}
		return Optional.empty();
	}
}
