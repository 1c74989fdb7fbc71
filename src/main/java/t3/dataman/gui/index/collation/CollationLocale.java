/*
 * Holds the fixed table of collation locales as an unmodifiable map that is built once when the
 * class loads. Keys are the texts shown in a dropdown and values are the locale codes. A
 * LinkedHashMap keeps insertion order, so entries come back in the order written here.
 * CollationChecker accepts a locale only if it is one of these values, so a code left out of the
 * table is reported as unknown.
 */
package t3.dataman.gui.index.collation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The locales a MongoDB collation accepts, as dropdown text mapped to the locale code; the first
 * entry, "(not set)", maps to "".
 */
public final class CollationLocale {

	/**
	 * Read-only: put or remove on it throws UnsupportedOperationException, so every caller can
	 * share this one instance.
	 */
	public static final Map<String, String> LOCALES = createLocales();

	private CollationLocale() {
	}

	/**
	 * Each put adds one entry. A repeated key would replace the earlier value in place and keep
	 * its position, so keys must stay unique for every entry to show.
	 */
	private static Map<String, String> createLocales() {
		Map<String, String> m = new LinkedHashMap<>();
		// Comes first so it heads the order. Its empty value fails CollationChecker, which reports
		// it as an unknown locale.
		m.put("(not set)", "");
		// The code "simple" is a plain value like the rest, so the checker accepts it the same
		// way.
		m.put("Simple binary comparison (simple)", "simple");
		m.put("Afrikaans (af)", "af");
		m.put("Albanian (sq)", "sq");
		m.put("Amharic (am)", "am");
		m.put("Arabic (ar)", "ar");
		m.put("Armenian (hy)", "hy");
		m.put("Assamese (as)", "as");
		m.put("Azeri (az)", "az");
		m.put("Bengali (bn)", "bn");
		m.put("Belarusian (be)", "be");
		m.put("Bosnian (bs)", "bs");
		m.put("Bulgarian (bg)", "bg");
		m.put("Burmese (my)", "my");
		m.put("Catalan (ca)", "ca");
		m.put("Cherokee (chr)", "chr");
		m.put("Chinese (zh)", "zh");
		// Variant codes keep their whole "@collation=" string as one value. Because the checker
		// compares whole strings, "zh@collation=big5han" passes while any other spelling of it
		// does not.
		m.put("Chinese (Big5 order) (zh@collation=big5han)", "zh@collation=big5han");
		m.put("Chinese (GB2312 order) (zh@collation=gb2312han)", "zh@collation=gb2312han");
		m.put("Chinese (radical-stroke order) (zh@collation=unihan)", "zh@collation=unihan");
		m.put("Chinese (Zhuyin order) (zh@collation=zhuyin)", "zh@collation=zhuyin");
		m.put("Chinese (Traditional) (zh_Hant)", "zh_Hant");
		m.put("Croatian (hr)", "hr");
		m.put("Czech (cs)", "cs");
		m.put("Danish (da)", "da");
		m.put("Dutch (nl)", "nl");
		m.put("Dzongkha (dz)", "dz");
		m.put("English (en)", "en");
		// Region codes use an underscore, as in "en_US"; a hyphenated "en-US" is not a value here
		// and fails the check.
		m.put("English (United States) (en_US)", "en_US");
		m.put("English (United States, POSIX) (en_US_POSIX)", "en_US_POSIX");
		m.put("Esperanto (eo)", "eo");
		m.put("Estonian (et)", "et");
		m.put("Ewe (ee)", "ee");
		m.put("Faroese (fo)", "fo");
		m.put("Filipino (fil)", "fil");
		m.put("Finnish (fi)", "fi");
		m.put("Finnish (search) (fi@collation=search)", "fi@collation=search");
		m.put("French (fr)", "fr");
		m.put("French (Canada) (fr_CA)", "fr_CA");
		m.put("Galician (gl)", "gl");
		m.put("Georgian (ka)", "ka");
		m.put("German (de)", "de");
		m.put("German (Austria) (de_AT)", "de_AT");
		m.put("German (phonebook order) (de@collation=phonebook)", "de@collation=phonebook");
		m.put("Greek (el)", "el");
		m.put("Gujarati (gu)", "gu");
		m.put("Hausa (ha)", "ha");
		m.put("Hawaiian (haw)", "haw");
		m.put("Hebrew (he)", "he");
		m.put("Hindi (hi)", "hi");
		m.put("Hungarian (hu)", "hu");
		m.put("Icelandic (is)", "is");
		m.put("Igbo (ig)", "ig");
		m.put("Inari Sami (smn)", "smn");
		m.put("Indonesian (id)", "id");
		m.put("Irish (ga)", "ga");
		m.put("Italian (it)", "it");
		m.put("Japanese (ja)", "ja");
		m.put("Kalaallisut (kl)", "kl");
		m.put("Kannada (kn)", "kn");
		m.put("Kazakh (kk)", "kk");
		m.put("Khmer (km)", "km");
		m.put("Konkani (kok)", "kok");
		m.put("Korean (ko)", "ko");
		m.put("Korean (search) (ko@collation=search)", "ko@collation=search");
		m.put("Kyrgyz (ky)", "ky");
		m.put("Lakota (lkt)", "lkt");
		m.put("Lao (lo)", "lo");
		m.put("Latvian (lv)", "lv");
		m.put("Lingala (ln)", "ln");
		m.put("Lithuanian (lt)", "lt");
		m.put("Lower Sorbian (dsb)", "dsb");
		m.put("Luxembourgish (lb)", "lb");
		m.put("Macedonian (mk)", "mk");
		m.put("Malay (ms)", "ms");
		m.put("Malayalam (ml)", "ml");
		m.put("Maltese (mt)", "mt");
		m.put("Marathi (mr)", "mr");
		m.put("Mongolian (mn)", "mn");
		m.put("Nepali (ne)", "ne");
		m.put("Northern Sami (se)", "se");
		m.put("Norwegian Bokmål (nb)", "nb");
		m.put("Norwegian Nynorsk (nn)", "nn");
		m.put("Oriya (or)", "or");
		m.put("Oromo (om)", "om");
		m.put("Pashto (ps)", "ps");
		m.put("Persian (fa)", "fa");
		m.put("Persian (Afghanistan) (fa_AF)", "fa_AF");
		m.put("Polish (pl)", "pl");
		m.put("Portuguese (pt)", "pt");
		m.put("Punjabi (pa)", "pa");
		m.put("Romanian (ro)", "ro");
		m.put("Russian (ru)", "ru");
		m.put("Serbian (sr)", "sr");
		m.put("Serbian (Latin) (sr_Latn)", "sr_Latn");
		m.put("Sinhala (si)", "si");
		m.put("Slovak (sk)", "sk");
		m.put("Slovenian (sl)", "sl");
		m.put("Spanish (es)", "es");
		m.put("Spanish (search) (es@collation=search)", "es@collation=search");
		m.put("Spanish (traditional) (es@collation=traditional)", "es@collation=traditional");
		m.put("Swahili (sw)", "sw");
		m.put("Swedish (sv)", "sv");
		m.put("Swedish (search) (sv@collation=search)", "sv@collation=search");
		m.put("Tamil (ta)", "ta");
		m.put("Telugu (te)", "te");
		m.put("Thai (th)", "th");
		m.put("Tongan (to)", "to");
		m.put("Turkish (tr)", "tr");
		m.put("Ukrainian (uk)", "uk");
		m.put("Upper Sorbian (hsb)", "hsb");
		m.put("Urdu (ur)", "ur");
		m.put("Uyghur (ug)", "ug");
		m.put("Vietnamese (vi)", "vi");
		m.put("Walser (wae)", "wae");
		m.put("Welsh (cy)", "cy");
		m.put("Yiddish (yi)", "yi");
		m.put("Yoruba (yo)", "yo");
		m.put("Zulu (zu)", "zu");
		// The wrapper is what makes LOCALES read-only; the inner LinkedHashMap cannot be reached
		// after this return.
		return Collections.unmodifiableMap(m);
	}
}
