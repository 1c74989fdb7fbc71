/*
 * Gives the first problem found in the key document of an index or in its general options, or
 * empty. validateFields needs at least one key, and each key must have a non-blank, unique name
 * and a value that IndexType.fromValue recognizes. validateOptions checks only name, unique,
 * sparse, background and expireAfterSeconds, and lets every other option through. isWholeNumber is
 * shared with the geo and text validators.
 */
package t3.dataman.gui.index.validation;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import t3.dataman.gui.index.support.IndexType;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;

/**
 * Checks the key document of an index and its general options (name, unique, sparse, background,
 * expireAfterSeconds); other options are left to their own validators.
 */
public final class IndexOptionsValidator {

	private IndexOptionsValidator() {
	}

	public static String getExpireAfterError() {
		return "Expire After must be a whole number of seconds, 0 or more.";
	}

	public static Optional<String> validateFields(Document2 fields) {
		List<DocumentNode> keys = fields.getChildren();
		if (keys.isEmpty()) {
			return Optional.of("The index needs at least one field.");
		}
		Set<String> names = new HashSet<>();
		for (DocumentNode key : keys) {
			String name = key.getName();
			if (name == null || name.trim().isEmpty()) {
				return Optional.of("A field name of the index is empty.");
			}
			// Names are compared exactly as given, so "a" and "a " count as different keys.
			if (!names.add(name)) {
				return Optional.of("The field \"" + name + "\" is in the index more than once.");
			}
			if (IndexType.fromValue(key.getValue()) == null) {
				return Optional.of("The field \"" + name + "\" has an unknown index type: " + key.getValue());
			}
		}
		return Optional.empty();
	}

	public static Optional<String> validateOptions(Document2 options) {
		for (DocumentNode option : options.getChildren()) {
			String key = option.getName();
			Object value = option.getValue();
			switch (key) {
			case "name":
				if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
					return Optional.of("The index name must be a non-empty string.");
				}
				break;
			case "unique":
			case "sparse":
			case "background":
				if (!(value instanceof Boolean)) {
					return Optional.of("The option " + key + " must be true or false.");
				}
				break;
			case "expireAfterSeconds":
				// The cast runs only after isWholeNumber accepts the value, so 3600.0 passes while
				// -1 and 1.5 fail.
				if (!isWholeNumber(value) || ((Number) value).longValue() < 0) {
					return Optional.of(getExpireAfterError());
				}
				break;
			default:
				break;
			}
		}
		return Optional.empty();
	}

	static boolean isWholeNumber(Object value) {
		if (value instanceof Integer || value instanceof Long) {
			return true;
		}
		// A double equals its rint only when it has no fraction, so 2.0 passes and 2.5 does not.
		// Integer and Long are whole by type and return earlier.
		return value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue());
	}
}
