/*
 * Pairs a field name with a MatchType and converts to and from a plain map that carries a format
 * version; FieldMatchList uses the name and type to decide whether a document path matches.
 */
package compare.config;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class FieldMatch {
    // Format version; the names dC and el are looked up by registerAliases
    public static final int dC = 1;

    public String fieldName = "";
    public MatchType el = MatchType.ABSOLUTE_PATH; // match type

    public FieldMatch(String fieldName, MatchType type) {
        this.fieldName = fieldName;
        this.el = type;
    }

    public FieldMatch(FieldMatch fieldMatch) {
        fieldName = fieldMatch.fieldName;
        el = fieldMatch.el;
    }


    @Override
    public int hashCode() {
        // Built from the same two values that equals compares, so equal matches hash alike.
        return 31 * fieldName.hashCode() + el.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof FieldMatch)) return false;

        FieldMatch other = (FieldMatch) obj;

        return fieldName.equals(other.fieldName) && el.equals(other.el);
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("VERSION", dC);
        map.put("fieldName", fieldName);
        // The type is stored by its enum name, which fromMap reads back with valueOf.
        map.put("matchType", el.name());
        return map;
    }

    public static FieldMatch fromMap(Map rawData) {
        // VERSION must be an Integer; any version other than 1 gives null rather than an
        // exception.
        int version = (int)rawData.get("VERSION");
        if (version == 1) {
            String fieldName = (String) rawData.get("fieldName");
            MatchType matchType = MatchType.valueOf((String) rawData.get("matchType"));
            return new FieldMatch(fieldName, matchType);
        }
        return null;
    }

    public static void registerAliases(XStream xstream) {
        // A missing field is logged rather than thrown, and the aliases registered before it stay
        // in place.
        try {
            xstream.aliasField("dM", FieldMatch.class,
                    FieldMatch.class.getDeclaredField("dC").getName());
            xstream.aliasField("ex", FieldMatch.class,
                    FieldMatch.class.getDeclaredField("el").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
