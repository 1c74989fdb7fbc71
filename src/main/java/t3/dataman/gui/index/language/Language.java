/*
 * Lists the text index languages, each constant paired with the text shown for it. fromFullText
 * searches by shown text and getLanguageFromName by constant name; both match exactly and
 * case-sensitively and return null when nothing matches. For example, "English" finds english by
 * full text but "english" finds nothing.
 */
package t3.dataman.gui.index.language;

/**
 * The languages a MongoDB text index knows; the constant name is the server's language name.
 */
public enum Language {
	danish("Danish"),
	dutch("Dutch"),
	english("English"),
	finnish("Finnish"),
	french("French"),
	german("German"),
	hungarian("Hungarian"),
	italian("Italian"),
	norwegian("Norwegian"),
	portuguese("Portuguese"),
	romanian("Romanian"),
	russian("Russian"),
	spanish("Spanish"),
	swedish("Swedish"),
	turkish("Turkish"),
	none("None (simple tokenization)");

	private final String fullText;

	Language(String fullText) {
		this.fullText = fullText;
	}

	public String getFullText() {
		return fullText;
	}

	public static Language fromFullText(String text) {
		for (Language language : values()) {
			if (language.fullText.equals(text)) {
				return language;
			}
		}
		return null;
	}

	public static Language getLanguageFromName(String name) {
		for (Language language : values()) {
			if (language.name().equals(name)) {
				return language;
			}
		}
		return null;
	}
}
