/*
 * Converts a BSON collation document into the MongoDB driver's Collation by applying its keys one
 * by one to a builder. A null document gives null. An unknown key, a value of the wrong type or
 * out of range, or a missing locale ends in a ConversionException.
 */
package t3.utils;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import org.bson.Document;

/**
 * Turns a collation document ({locale, strength, caseLevel, ...}) into the driver's {@link Collation}.
 */
public final class CollationUtils {

    private CollationUtils() {
    }

    public static Collation toCollation(Document document) throws ConversionException {
        if (document == null) {
            return null;
        }
        try {
            Collation.Builder builder = Collation.builder();
            for (String key : document.keySet()) {
                Object value = document.get(key);
                switch (key) {
                case "locale":
                    builder.locale((String) value);
                    break;
                case "strength":
                    // Any numeric type is accepted, for example 2.0 gives 2 and then SECONDARY;
                    // fromInt rejects numbers outside the driver's strengths with
                    // IllegalArgumentException, which is caught below.
                    builder.collationStrength(CollationStrength.fromInt(((Number) value).intValue()));
                    break;
                case "caseLevel":
                    builder.caseLevel((Boolean) value);
                    break;
                case "caseFirst":
                    builder.collationCaseFirst(CollationCaseFirst.fromString((String) value));
                    break;
                case "numericOrdering":
                    builder.numericOrdering((Boolean) value);
                    break;
                case "alternate":
                    builder.collationAlternate(CollationAlternate.fromString((String) value));
                    break;
                case "maxVariable":
                    builder.collationMaxVariable(CollationMaxVariable.fromString((String) value));
                    break;
                case "backwards":
                    builder.backwards((Boolean) value);
                    break;
                case "normalization":
                    builder.normalization((Boolean) value);
                    break;
                case "version":
                    // "version" is accepted and ignored, so a document that carries it still
                    // converts.
                    break;
                default:
                    throw new ConversionException("Unknown collation option: " + key);
                }
            }
            Collation collation = builder.build();
            // The check comes after the build because a document without "locale", even an empty
            // one, leaves the locale null.
            if (collation.getLocale() == null) {
                throw new ConversionException("A collation needs a locale.");
            }
            return collation;
        } catch (ClassCastException | IllegalArgumentException e) {
            throw new ConversionException("Invalid collation " + document.toJson() + ": " + e.getMessage(), e);
        }
    }
}
