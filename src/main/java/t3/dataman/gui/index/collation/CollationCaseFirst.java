package t3.dataman.gui.index.collation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collation caseFirst values. The dropdown map starts with "(not set)" mapped to "".
 */
public final class CollationCaseFirst {

	private CollationCaseFirst() {
	}

	public static Map<String, Object> getCaseFirstMapForDropdown() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("(not set)", "");
		m.put("upper", "upper");
		m.put("lower", "lower");
		m.put("off", "off");
		return m;
	}

	public static boolean hasCaseFirst(String value) {
		return value != null && !"".equals(value) && getCaseFirstMapForDropdown().containsValue(value);
	}
}
