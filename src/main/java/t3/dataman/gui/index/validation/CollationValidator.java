/*
 * Looks up the collation entry of the index options. An absent entry means no error, and a value
 * that is not a document gets its own message. A document is handed to CollationChecker, whose
 * first error, if any, is returned.
 */
package t3.dataman.gui.index.validation;

import java.util.Optional;

import t3.dataman.gui.index.collation.CollationChecker;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.ObjectNode;

/**
 * Checks the "collation" entry of the index options with {@link CollationChecker}.
 */
public final class CollationValidator {

	private CollationValidator() {
	}

	public static Optional<String> validate(Document2 options) {
		DocumentNode collation = options.getField("collation");
		if (collation == null) {
			return Optional.empty();
		}
		if (!(collation instanceof ObjectNode)) {
			return Optional.of("The collation must be a document.");
		}
		return CollationChecker.findError((ObjectNode) collation);
	}
}
