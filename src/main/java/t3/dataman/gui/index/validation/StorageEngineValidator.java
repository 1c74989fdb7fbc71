/*
 * Checks the storageEngine option. An absent option passes and a value that is not a document
 * fails. Inside a document every entry must itself be a document, and the first that is not is
 * named in the message. An empty document passes because the loop never runs.
 */
package t3.dataman.gui.index.validation;

import java.util.Optional;

import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.ObjectNode;

/**
 * Checks the "storageEngine" option: a document whose entries are documents, one per engine.
 */
public final class StorageEngineValidator {

	private StorageEngineValidator() {
	}

	public static Optional<String> validate(Document2 options) {
		DocumentNode engine = options.getField("storageEngine");
		if (engine == null) {
			return Optional.empty();
		}
		if (!(engine instanceof ObjectNode)) {
			return Optional.of("The storage engine options must be a document.");
		}
		for (DocumentNode entry : engine.getChildren()) {
			if (!(entry instanceof ObjectNode)) {
				return Optional.of("The options of storage engine \"" + entry.getName() + "\" must be a document.");
			}
		}
		return Optional.empty();
	}
}
