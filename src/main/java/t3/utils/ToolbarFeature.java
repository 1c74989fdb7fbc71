package t3.utils;

/**
 * The tools opened from the main tool bar, each with the id under which its use is recorded.
 */
public enum ToolbarFeature {
    AGGREGATE("aggregate"),
    SQL("sql"),
    MAPREDUCE("map-reduce"),
    SCHEMA("schema"),
    COMPARE("compare");

    private final String id;

    ToolbarFeature(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
