package t3.dataman.gui.index.collation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collation strength levels 1 to 5. The dropdown map starts with "(not set)" mapped to "".
 */
public final class CollationStrength {

	private CollationStrength() {
	}

	public static Map<String, Object> getStrengthMapForDropDownOptions() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("(not set)", "");
		m.put("1 - Primary", 1);
		m.put("2 - Secondary", 2);
		m.put("3 - Tertiary (default)", 3);
		m.put("4 - Quaternary", 4);
		m.put("5 - Identical", 5);
		return m;
	}

	public static boolean hasStrength(Integer value) {
		return value != null && !"".equals(value) && getStrengthMapForDropDownOptions().containsValue(value);
	}
}
