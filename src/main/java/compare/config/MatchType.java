package compare.config;

/**
 * How a field name of a FieldMatch is matched against a document path.
 */
public enum MatchType {
    /** Not applicable: the name is taken as it is (the _id key field). */
    N_A,
    /** The name must equal the whole path. */
    ABSOLUTE_PATH,
    /** The name may appear as whole segments anywhere in the path. */
    ANY_OCCURRENCE
}
