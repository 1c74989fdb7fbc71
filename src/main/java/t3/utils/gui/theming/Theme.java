package t3.utils.gui.theming;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the program's theme, by key; a key the theme does not set gives the fallback.
 */
public final class Theme {

    private static final Map<String, RGB> COLORS = new HashMap<>();
    private static final Map<String, Color> CACHE = new HashMap<>();

    static {
        // a light grey for the thin borders drawn around panels
        COLORS.put("smooth-border", new RGB(0xD4, 0xD4, 0xD4));
    }

    private Theme() {
    }

    /**
     * @return the theme's colour for the key, or {@code fallback} when the theme has none
     */
    public static synchronized Color getColor(String key, Color fallback) {
        RGB rgb = COLORS.get(key);
        if (rgb == null) {
            return fallback;
        }
        return CACHE.computeIfAbsent(key, k -> new Color(rgb));
    }
}
