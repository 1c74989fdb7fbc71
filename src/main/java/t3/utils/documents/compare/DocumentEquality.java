package t3.utils.documents.compare;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;
import org.bson.types.Decimal128;

import compare.config.ComparisonConfig;

/**
 * Equality of documents and values under the rules of a comparison: numbers of different types
 * equal when their values are (numbers equal), floating point values within the float tolerance,
 * and a null value the same as a missing field (treat null as missing).
 */
public final class DocumentEquality {

    private DocumentEquality() {
    }

    /**
     * True when both documents hold the same fields (in any order) with equal values.
     */
    public static boolean areEqual(Document a, Document b, ComparisonConfig config) {
        return valuesEqual(a, b, config);
    }

    /**
     * True when the two values are equal under the config's rules. Nested documents and maps are
     * compared field by field, lists element by element.
     */
    public static boolean valuesEqual(Object a, Object b, ComparisonConfig config) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Map && b instanceof Map) {
            return mapsEqual((Map) a, (Map) b, config);
        }
        if (a instanceof List && b instanceof List) {
            List la = (List) a;
            List lb = (List) b;
            if (la.size() != lb.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!valuesEqual(la.get(i), lb.get(i), config)) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (isNumber(a) && isNumber(b)) {
            return numbersEqual(a, b, config);
        }
        return Objects.equals(a, b);
    }

    private static boolean mapsEqual(Map a, Map b, ComparisonConfig config) {
        boolean nullAsMissing = config == null || config.isTreatNullAsMissing();
        Set keys = new HashSet();
        keys.addAll(a.keySet());
        keys.addAll(b.keySet());
        for (Object key : keys) {
            boolean inA = a.containsKey(key) && (a.get(key) != null || !nullAsMissing);
            boolean inB = b.containsKey(key) && (b.get(key) != null || !nullAsMissing);
            if (inA != inB) {
                return false;
            }
            if (inA && !valuesEqual(a.get(key), b.get(key), config)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNumber(Object o) {
        return o instanceof Number || o instanceof Decimal128;
    }

    private static boolean isFloating(Object o) {
        return o instanceof Double || o instanceof Float || o instanceof Decimal128 || o instanceof BigDecimal;
    }

    private static boolean numbersEqual(Object a, Object b, ComparisonConfig config) {
        boolean sameType = a.getClass() == b.getClass();
        if (!sameType && (config == null || !config.isNumbersEqual())) {
            return false;
        }
        if (config != null && config.isCompareFloatsWithTolerance() && (isFloating(a) || isFloating(b))) {
            double da = toDouble(a);
            double db = toDouble(b);
            return Double.compare(da, db) == 0 || Math.abs(da - db) <= config.getFloatTolerance();
        }
        if (sameType) {
            return a.equals(b);
        }
        BigDecimal ba = toBigDecimal(a);
        BigDecimal bb = toBigDecimal(b);
        if (ba == null || bb == null) {
            return Double.compare(toDouble(a), toDouble(b)) == 0;
        }
        return ba.compareTo(bb) == 0;
    }

    private static double toDouble(Object o) {
        if (o instanceof Decimal128) {
            return ((Decimal128) o).doubleValue();
        }
        return ((Number) o).doubleValue();
    }

    /** Null for NaN and infinite values, which BigDecimal cannot hold. */
    private static BigDecimal toBigDecimal(Object o) {
        if (o instanceof Decimal128) {
            Decimal128 d = (Decimal128) o;
            return d.isNaN() || d.isInfinite() ? null : d.bigDecimalValue();
        }
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? null : new BigDecimal(d);
        }
        return new BigDecimal(o.toString());
    }
}
