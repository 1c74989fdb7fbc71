package t3.utils.state;

import java.util.LinkedHashMap;

/**
 * Parameters handed to a tab that is created from a saved state (parent widget, main window, tab item...),
 * given as key/value pairs.
 */
public class ParamMap extends LinkedHashMap<String, Object> {

    public ParamMap(Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    public Object get(String key) {
        return super.get(key);
    }

    public Object getParam(String key) {
        return get(key);
    }
}
