package compare.config;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.utils.maps.MapKeys;
import t3.utils.text.EscapeHelper;

/**
 * This class holds the configuration for a comparison between two collections.
 * It includes source and target collection configurations, matching criteria,
 * and comparison settings.
 */
public class ComparisonConfig {
    // Default values; field names are looked up by registerAliases
    private static final int dC = 1; // format version
    /**
     * Shared default match list. getEffectiveMatchFields returns this instance directly, so it
     * must not be modified through that result.
     */
    public static final FieldMatchList dD = new FieldMatchList(); // default match fields
    public static final int dE = 1000; // default batch size
    public static final double dF = 0.000001; // default float tolerance

    static {
        // The default holds a single entry: _id with match type N_A.
        dD.add(new FieldMatch("_id", MatchType.N_A));
    }

    // Configuration data
    private final CollectionConfig dG; // source collection config
    private final CollectionConfig dH; // target collection config
    private boolean dI = true; // match on _id
    private FieldMatchList dJ; // match fields
    private CompareMode dK = CompareMode.ALL_FIELDS; // compare mode
    private FieldMatchList dL; // comparison fields
    private FieldMatchList dM; // ignored fields
    private int dN; // batch size
    private boolean dO; // numbers equal
    private boolean dP; // compare floats with tolerance
    private double dQ; // float tolerance
    private boolean dR; // treat null as missing

    /**
     * Constructor for ComparisonConfig with all parameters.
     *
     * @param sourceConfig The source collection configuration.
     * @param targetConfig The target collection configuration.
     * @param matchOnId Whether to match documents based on their _id field.
     * @param matchFields The fields to use for matching documents.
     * @param compareMode The mode for comparing fields.
     * @param comparisonFields The fields to include in the comparison.
     * @param ignoredFields The fields to ignore during comparison.
     */
    public ComparisonConfig(CollectionConfig sourceConfig,
                           CollectionConfig targetConfig,
                           boolean matchOnId,
                           FieldMatchList matchFields,
                           CompareMode compareMode,
                           FieldMatchList comparisonFields,
                           FieldMatchList ignoredFields) {
        this.dG = sourceConfig;
        this.dH = targetConfig;
        this.dI = matchOnId;
        // Null lists become empty lists, so the setters' clear() calls and the loops in equals and
        // hashCode never see null.
        this.dJ = matchFields == null ? new FieldMatchList() : matchFields;
        this.dK = compareMode;
        this.dL = comparisonFields == null ? new FieldMatchList() : comparisonFields;
        this.dM = ignoredFields == null ? new FieldMatchList() : ignoredFields;
        // This constructor sets batch size 1000, numbersEqual false and treatNullAsMissing true.
        // dP stays false and dQ stays 0.0 from field defaults, not dF.
        this.dN = dE;
        this.dO = false;
        this.dR = true;
    }

    /**
     * Constructor for ComparisonConfig with additional numeric parameters.
     *
     * @param sourceConfig The source collection configuration.
     * @param targetConfig The target collection configuration.
     * @param matchOnId Whether to match documents based on their _id field.
     * @param matchFields The fields to use for matching documents.
     * @param compareMode The mode for comparing fields.
     * @param comparisonFields The fields to include in the comparison.
     * @param ignoredFields The fields to ignore during comparison.
     * @param batchSize The number of documents to process in each batch.
     * @param numbersEqual The numbers-equal option.
     * @param compareFloatsWithTolerance Whether to use tolerance when comparing floating-point values.
     * @param floatTolerance The tolerance to use when compareFloatsWithTolerance is true.
     */
    public ComparisonConfig(CollectionConfig sourceConfig,
                           CollectionConfig targetConfig,
                           boolean matchOnId,
                           FieldMatchList matchFields,
                           CompareMode compareMode,
                           FieldMatchList comparisonFields,
                           FieldMatchList ignoredFields,
                           int batchSize,
                           boolean numbersEqual,
                           boolean compareFloatsWithTolerance,
                           double floatTolerance) {
        // Delegates first, so the values below overwrite the defaults the shorter constructor set.
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields);
        this.dN = batchSize;
        this.dO = numbersEqual;
        this.dP = compareFloatsWithTolerance;
        this.dQ = floatTolerance;
    }

    /**
     * Constructor for ComparisonConfig with all parameters including treatNullAsMissing.
     *
     * @param sourceConfig The source collection configuration.
     * @param targetConfig The target collection configuration.
     * @param matchOnId Whether to match documents based on their _id field.
     * @param matchFields The fields to use for matching documents.
     * @param compareMode The mode for comparing fields.
     * @param comparisonFields The fields to include in the comparison.
     * @param ignoredFields The fields to ignore during comparison.
     * @param batchSize The number of documents to process in each batch.
     * @param numbersEqual The numbers-equal option.
     * @param compareFloatsWithTolerance Whether to use tolerance when comparing floating-point values.
     * @param floatTolerance The tolerance to use when compareFloatsWithTolerance is true.
     * @param treatNullAsMissing Whether to treat null values as missing.
     */
    public ComparisonConfig(CollectionConfig sourceConfig,
                          CollectionConfig targetConfig,
                          boolean matchOnId,
                          FieldMatchList matchFields,
                          CompareMode compareMode,
                          FieldMatchList comparisonFields,
                          FieldMatchList ignoredFields,
                          int batchSize,
                          boolean numbersEqual,
                          boolean compareFloatsWithTolerance,
                          double floatTolerance,
                          boolean treatNullAsMissing) {
        // The chained constructors reset dR to true, so it must be assigned after this call.
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields,
             batchSize, numbersEqual, compareFloatsWithTolerance, floatTolerance);
        this.dR = treatNullAsMissing;
    }

    /**
     * Creates a copy of this ComparisonConfig.
     *
     * @return A new ComparisonConfig instance with the same values.
     */
    public ComparisonConfig copy() {
        // Round-trips through maps. Both collection configs and every FieldMatch are rebuilt, so
        // the copy shares no lists with this instance.
        return ComparisonConfig.fromMap(this.toMap());
    }

    /**
     * Creates a ComparisonConfig instance from a Map.
     *
     * @param params The Map containing configuration parameters.
     * @return A new ComparisonConfig instance.
     * @throws IllegalStateException if required parameters are missing.
     */
    public static ComparisonConfig fromMap(Map params) throws IllegalStateException {
        // Check for missing required parameters
        Set missingParams = MapKeys.missingKeys(
            Sets.newHashSet("VERSION", "sourceCollectionConfig", "targetCollectionConfig"), 
            params
        );
        // Only these three keys are required. Every other key falls back to a default.
        if (!missingParams.isEmpty()) {
            throw new IllegalStateException("Comparison config has missing fields: " + missingParams);
        }

        // Extract common parameters
        int version = (int) params.get("VERSION");
        
        // Initialize variables for the parsed parameters
        FieldMatchList matchFields = null;
        FieldMatchList comparisonFields = null;
        FieldMatchList ignoredFields = null;
        String batchSizeStr = null;
        String numbersEqualStr = null;
        String compareFloatsStr = null;
        String toleranceStr = null;
        boolean treatNullAsMissing = true;

        // Process according to version
        if (version == 1) {
            // For version 1 all three list keys must be present, because fromMapList iterates its
            // argument and throws on null.
            matchFields = FieldMatchList.fromMapList((List) params.get("matchFields"));
            comparisonFields = FieldMatchList.fromMapList((List) params.get("comparisonFields"));
            ignoredFields = FieldMatchList.fromMapList((List) params.get("ignoredFields"));
            // These values are Strings, matching what toMap writes. A stored number fails the
            // cast.
            batchSizeStr = (String) params.get("batchSize");
            numbersEqualStr = (String) params.get("numbersEqual");
            compareFloatsStr = (String) params.get("compareFloatsWithTolerance");
            toleranceStr = (String) params.get("floatComparisonTolerance");
        }
        
        // Set defaults for missing values
        if (matchFields == null) {
            // Copies the shared default, because setMatchFields clears and refills its list in
            // place.
            matchFields = new FieldMatchList(dD);
        }
        if (comparisonFields == null) {
            comparisonFields = new FieldMatchList();
        }
        if (ignoredFields == null) {
            ignoredFields = new FieldMatchList();
        }
        int batchSize;
        boolean numbersEqual;
        boolean compareFloatsWithTolerance;
        double floatTolerance;
        if (batchSizeStr == null) {
            batchSize = dE;
        } else {
            try {
                // An unparsable batch size silently falls back to 1000.
                batchSize = Integer.parseInt(batchSizeStr);
            } catch (NumberFormatException e) {
                batchSize = dE;
            }
        }
        if (numbersEqualStr == null) {
            numbersEqual = false;
        } else {
            // Only the exact lowercase "true" counts. "TRUE" or "yes" yields false.
            numbersEqual = numbersEqualStr.equals("true");
        }
        if (compareFloatsStr == null) {
            compareFloatsWithTolerance = false;
        } else {
            compareFloatsWithTolerance = compareFloatsStr.equals("true");
        }
        if (toleranceStr == null) {
            floatTolerance = dF;
        } else {
            try {
                // Accepts the form toMap produces: the default 0.000001 is written as "1.0E-6" and
                // parses back to the same value.
                floatTolerance = Double.parseDouble(toleranceStr);
            } catch (NumberFormatException e) {
                floatTolerance = dF;
            }
        }
        
        // Get treatNullAsMissing parameter (default to true)
        if (params.get("treatNullAsMissing") != null) {
            treatNullAsMissing = (Boolean) params.get("treatNullAsMissing");
        }

        // Create and return the ComparisonConfig instance
        ComparisonConfig comparisonConfig = new ComparisonConfig(
                CollectionConfig.fromMap((Map) params.get("sourceCollectionConfig")),
                CollectionConfig.fromMap((Map) params.get("targetCollectionConfig")),
                params.containsKey("matchOnId") ? (boolean) params.get("matchOnId") : true,
                matchFields,
                CompareMode.fromString((String) params.get("compareMode")),
                comparisonFields,
                ignoredFields,
                batchSize,
                numbersEqual,
                compareFloatsWithTolerance,
                floatTolerance
        );
        
        // Set the treatNullAsMissing parameter
        comparisonConfig.setTreatNullAsMissing(treatNullAsMissing);
        
        return comparisonConfig;
    }

    /**
     * Converts this ComparisonConfig to a Map.
     *
     * @return A Map containing this configuration's parameters.
     */
    public Map toMap() {
        Map map = new LinkedHashMap();
        // The nested collection maps carry their own VERSION, written as a String.
        map.put("VERSION", dC);
        map.put("sourceCollectionConfig", dG.toMap());
        map.put("targetCollectionConfig", dH.toMap());
        map.put("matchOnId", dI);
        map.put("matchFields", dJ.toMapList());
        map.put("compareMode", dK.toString());
        map.put("comparisonFields", dL.toMapList());
        map.put("ignoredFields", dM.toMapList());
        // Numbers and flags are written as Strings, for example "1000" and "false", because
        // fromMap parses them from Strings.
        map.put("batchSize", "" + dN);
        map.put("numbersEqual", dO ? "true" : "false");
        map.put("compareFloatsWithTolerance", dP ? "true" : "false");
        map.put("floatComparisonTolerance", "" + dQ);
        map.put("treatNullAsMissing", dR);
        return map;
    }

    // Getters and setters

    /**
     * Gets the source collection configuration.
     *
     * @return The source collection config.
     */
    public CollectionConfig getSourceConfig() {
        return dG;
    }

    /**
     * Gets the target collection configuration.
     *
     * @return The target collection config.
     */
    public CollectionConfig getTargetConfig() {
        return dH;
    }

    /**
     * Checks if documents should be matched based on _id field.
     *
     * @return true if matching on _id, false otherwise.
     */
    public boolean isMatchOnId() {
        return dI;
    }

    /**
     * Sets whether to match documents based on their _id field.
     *
     * @param matchOnId true to match on _id, false otherwise.
     */
    public void setMatchOnId(boolean matchOnId) {
        this.dI = matchOnId;
    }

    /**
     * Gets the effective fields to use for matching documents.
     * If matchOnId is true, returns the _id field only.
     * Otherwise, returns matchFields.
     *
     * @return The fields used for matching.
     */
    public FieldMatchList getEffectiveMatchFields() {
        // When matching on _id, dJ is ignored and the shared default list is returned.
        if (dI) {
            return dD;
        } else {
            return dJ;
        }
    }

    /**
     * Gets the fields to use for matching documents.
     *
     * @return The match fields.
     */
    public FieldMatchList getMatchFields() {
        return dJ;
    }

    /**
     * Gets a human-readable description of the match fields.
     *
     * @return The match fields description.
     */
    public String describeMatchFields() {
        // Yields the escaped names joined by ", ", for example "_id". An empty list yields an
        // empty string.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (FieldMatch fm : getEffectiveMatchFields()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(EscapeHelper.ESCAPER.escape(fm.fieldName));
            first = false;
        }
        return sb.toString();
    }

    /**
     * Sets the fields to use for matching documents.
     *
     * @param fields The new match fields.
     */
    public void setMatchFields(FieldMatchList fields) {
        // Entries are copied into the existing list, so a list previously returned by
        // getMatchFields sees the change. The argument must not be that same list, since it is
        // cleared before being read.
        dJ.clear();
        for (FieldMatch fm : fields) {
            dJ.add(fm);
        }
    }

    /**
     * Gets the mode for comparing fields.
     *
     * @return The compare mode.
     */
    public CompareMode getCompareMode() {
        return dK;
    }

    /**
     * Sets the mode for comparing fields.
     *
     * @param compareMode The new compare mode.
     */
    public void setCompareMode(CompareMode compareMode) {
        this.dK = compareMode;
    }

    /**
     * Gets the fields to include in the comparison.
     *
     * @return The comparison fields.
     */
    public FieldMatchList getComparisonFields() {
        return dL;
    }

    /**
     * Gets a human-readable description of the compared fields.
     *
     * @return The comparison fields description.
     */
    public String describeComparisonFields() {
        // SPECIFIC_FIELDS lists the comparison fields. Any other mode except ALL_FIELDS lists the
        // ignored fields, for example "All fields, except: a, b (any)".
        if (getCompareMode() == CompareMode.ALL_FIELDS) {
            return "All Fields";
        } else {
            StringBuilder sb = new StringBuilder();

            FieldMatchList fieldMatchList;
            if (dK == CompareMode.SPECIFIC_FIELDS) {
                fieldMatchList = dL;
            } else {
                fieldMatchList = dM;
                sb.append("All fields, except: ");
            }
            boolean first = true;
            for(FieldMatch action : fieldMatchList) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(EscapeHelper.ESCAPER.escape(action.fieldName));
                if (action.el == MatchType.ANY_OCCURRENCE) {
                    sb.append(" (any)");
                }
                first = false;
            }
            return sb.toString();
        }
    }

    /**
     * Sets the fields to include in the comparison.
     *
     * @param fields The new comparison fields.
     */
    public void setComparisonFields(FieldMatchList fields) {
        // Same in-place refill as setMatchFields, with the same precondition on the argument.
        dL.clear();
        for(FieldMatch action : fields) {
            dL.add(action);
        }
    }

    /**
     * Gets the fields to ignore during comparison.
     *
     * @return The ignored fields.
     */
    public FieldMatchList getIgnoredFields() {
        return dM;
    }

    /**
     * Sets the fields to ignore during comparison.
     *
     * @param fields The new ignored fields.
     */
    public void setIgnoredFields(FieldMatchList fields) {
        // Same in-place refill as setMatchFields, with the same precondition on the argument.
        dM.clear();
        for(FieldMatch action : fields) {
            dM.add(action);
        }
    }

    /**
     * Gets the batch size for processing documents.
     *
     * @return The batch size.
     */
    public int getBatchSize() {
        return dN;
    }

    /**
     * Sets the batch size for processing documents.
     *
     * @param batchSize The new batch size.
     */
    public void setBatchSize(int batchSize) {
        this.dN = batchSize;
    }

    /**
     * Gets the numbers-equal option.
     *
     * @return true if the numbers-equal option is set, false otherwise.
     */
    public boolean isNumbersEqual() {
        return dO;
    }

    /**
     * Sets the numbers-equal option.
     *
     * @param numbersEqual the new value of the numbers-equal option.
     */
    public void setNumbersEqual(boolean numbersEqual) {
        this.dO = numbersEqual;
    }

    /**
     * Checks if floating-point values should be compared with tolerance.
     *
     * @return true if floating-point values should be compared with tolerance, false otherwise.
     */
    public boolean isCompareFloatsWithTolerance() {
        return dP;
    }

    /**
     * Sets whether to compare floating-point values with tolerance.
     *
     * @param compareFloatsWithTolerance true to compare floating-point values with tolerance, false otherwise.
     */
    public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance) {
        this.dP = compareFloatsWithTolerance;
    }

    /**
     * Gets the tolerance for floating-point comparisons.
     *
     * @return The tolerance value.
     */
    public double getFloatTolerance() {
        return dQ;
    }

    /**
     * Sets the tolerance for floating-point comparisons.
     *
     * @param floatTolerance The new tolerance value.
     */
    public void setFloatTolerance(double floatTolerance) {
        this.dQ = floatTolerance;
    }


    /**
     * Sets whether to treat null values as missing.
     *
     * @param treatNullAsMissing true to treat null as missing, false otherwise.
     */
    public void setTreatNullAsMissing(boolean treatNullAsMissing) {
        this.dR = treatNullAsMissing;
    }

    /**
     * Checks if null values should be treated as missing.
     *
     * @return true if null values should be treated as missing, false otherwise.
     */
    public boolean isTreatNullAsMissing() {
        return dR;
    }

    /**
     * Always returns true.
     *
     * @return true
     */
    public boolean isAlwaysTrue() {
        return true;
    }
    
    /**
     * Compares this ComparisonConfig with another object for equality.
     *
     * @param o The object to compare with.
     * @return true if the objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Lists are compared element by element, so the same fields in a different order make two
        // configs unequal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComparisonConfig that = (ComparisonConfig) o;

        if (dG != null ? !dG.equals(that.dG) : that.dG != null)
            return false;
        if (dH != null ? !dH.equals(that.dH) : that.dH != null) return false;
        if (dK != that.dK) return false;

        if (dJ == null) return that.dJ == null;
        if (that.dJ == null) return false;
        if (dJ.size() != that.dJ.size()) return false;
        for (int i = 0; i < dJ.size(); i++) {
            if (!dJ.get(i).equals(that.dJ.get(i))) return false;
        }
        if (dL == null) return that.dL == null;
        if (that.dL == null) return false;
        if (dL.size() != that.dL.size()) return false;
        for (int i = 0; i < dL.size(); i++) {
            if (!dL.get(i).equals(that.dL.get(i))) return false;
        }
        if (dM == null) return that.dM == null;
        if (that.dM == null) return false;
        if (dM.size() != that.dM.size()) return false;
        for (int i = 0; i < dM.size(); i++) {
            if (!dM.get(i).equals(that.dM.get(i))) return false;
        }

        // Compare batch size
        if (dN != that.dN) return false;

        // Compare numbersEqual, matching on _id, the float tolerance and treating null as missing
        if (dO != that.dO) return false;
        if (dI != that.dI || dP != that.dP || dR != that.dR) return false;
        if (Double.compare(dQ, that.dQ) != 0) return false;

        return true;
    }

    /**
     * Generates a hash code for this ComparisonConfig.
     *
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        // Combines the same fields as equals, in the same order, so list order also affects the
        // hash.
        int result = dG != null ? dG.hashCode() : 0;
        result = 31 * result + (dH != null ? dH.hashCode() : 0);
        result = 31 * result + dK.hashCode();

        // Include matchFields in hash code
        for (FieldMatch fm : dJ) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }

        // Include comparisonFields and ignoredFields in hash code
        for (FieldMatch fm : dL) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }
        for (FieldMatch fm : dM) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }

        // Include batch size, numbersEqual, matching on _id, the float tolerance and null as missing
        result = 31 * result + dN;
        result = 31 * result + (dO ? 1 : 0);
        result = 31 * result + (dI ? 1 : 0);
        result = 31 * result + (dP ? 1 : 0);
        result = 31 * result + (dR ? 1 : 0);
        result = 31 * result + Double.hashCode(dQ);

        return result;
    }
    
    /**
     * Converts this ComparisonConfig to a String representation.
     *
     * @return A String representation of this configuration.
     */
    @Override
    public String toString() {
        return "ComparisonConfigData{" +
                "sourceCollectionConfig=" + dG +
                ", targetCollectionConfig=" + dH +
                '}';
    }

    /**
     * Reflection lookups as in CollectionConfig. A renamed field stops alias registration at that
     * point, and the error is only logged.
     */
    public static void registerAliases(XStream xstream) {
        try {
            xstream.aliasField("dM", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dC").getName());
            xstream.aliasField("dN", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dD").getName());
            xstream.aliasField("dO", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dE").getName());
            xstream.aliasField("dP", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dF").getName());
            xstream.aliasField("dQ", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dG").getName());
            xstream.aliasField("dR", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dH").getName());
            xstream.aliasField("dS", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dI").getName());
            xstream.aliasField("dT", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dJ").getName());
            xstream.aliasField("dU", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dK").getName());
            xstream.aliasField("dV", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dL").getName());
            xstream.aliasField("dW", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dM").getName());
            xstream.aliasField("dX", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dN").getName());
            xstream.aliasField("dY", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dO").getName());
            xstream.aliasField("dZ", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dP").getName());
            xstream.aliasField("ea", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dQ").getName());
            xstream.aliasField("eb", ComparisonConfig.class,
                    ComparisonConfig.class.getDeclaredField("dR").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
