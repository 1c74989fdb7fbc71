package t3.dataman.gui.index.collation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collation maxVariable values. The dropdown map starts with "(not set)" mapped to "".
 */
public final class CollationMaxVariable {

	private CollationMaxVariable() {
	}

	public static Map<String, Object> getMaxVariableMapForDropDown() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("(not set)", "");
		m.put("punct", "punct");
		m.put("space", "space");
		return m;
	}

	public static boolean hasMaxVariable(String value) {
		return value != null && !"".equals(value) && getMaxVariableMapForDropDown().containsValue(value);
	}
}
