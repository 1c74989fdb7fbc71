package t3.dataman.gui.index.collation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collation alternate values. The dropdown map starts with "(not set)" mapped to "".
 */
public final class CollationAlternate {

	private CollationAlternate() {
	}

	public static Map<String, Object> getAlternateMapForDropdown() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("(not set)", "");
		m.put("non-ignorable", "non-ignorable");
		m.put("shifted", "shifted");
		return m;
	}

	public static boolean hasAlternate(String value) {
		return value != null && !"".equals(value) && getAlternateMapForDropdown().containsValue(value);
	}
}
