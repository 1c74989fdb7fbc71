package t3.utils.maps;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks on the keys of a map.
 */
public final class MapKeys {

    private MapKeys() {
    }

    /**
     * Returns the required keys that the map does not contain (a key mapped to null counts as present).
     */
    public static Set missingKeys(Set required, Map map) {
        Set missing = new LinkedHashSet();
        for (Object key : required) {
            if (map == null || !map.containsKey(key)) {
                missing.add(key);
            }
        }
        return missing;
    }
}
