/*
 * Checks the text index options in a fixed order, weights first, and returns only the first
 * problem. Each option may be absent. The language values are only checked to be strings; they are
 * not matched against Language.
 */
package t3.dataman.gui.index.validation;

import java.util.Optional;

import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.ObjectNode;

/**
 * Checks the text index options: weights (1 to 99999 each), default_language, language_override
 * and textIndexVersion (1 to 3). An empty weights object is allowed.
 */
public final class TextOptionsValidator {

	private TextOptionsValidator() {
	}

	public static Optional<String> validate(Document2 options) {
		DocumentNode weights = options.getField("weights");
		if (weights != null) {
			if (!(weights instanceof ObjectNode)) {
				return Optional.of("The weights must be a document of field names and numbers.");
			}
			for (DocumentNode weight : weights.getChildren()) {
				Object value = weight.getValue();
				if (!(value instanceof Number) || ((Number) value).doubleValue() < 1
						|| ((Number) value).doubleValue() >= 100000) {
					return Optional.of("The weight of \"" + weight.getName() + "\" must be a number from 1 to 99999.");
				}
			}
		}
		// A language given as a number, for example, stops the check here, even when every weight
		// is valid.
		Object language = options.getFieldValue("default_language");
		if (language != null && !(language instanceof String)) {
			return Optional.of("The default language must be a string.");
		}
		Object override = options.getFieldValue("language_override");
		if (override != null && !(override instanceof String)) {
			return Optional.of("The language override must be a field name.");
		}
		Object version = options.getFieldValue("textIndexVersion");
		if (version != null && (!IndexOptionsValidator.isWholeNumber(version)
				|| ((Number) version).intValue() < 1 || ((Number) version).intValue() > 3)) {
			return Optional.of("The text index version must be 1, 2 or 3.");
		}
		return Optional.empty();
	}
}
