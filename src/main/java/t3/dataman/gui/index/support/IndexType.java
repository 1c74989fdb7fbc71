package t3.dataman.gui.index.support;

/**
 * The kinds of index key: the raw value stored in the key document and the text shown for it.
 */
public enum IndexType {
	ASCENDING(1, "Ascending"),
	DESCENDING(-1, "Descending"),
	TEXT("text", "Text"),
	GEO_2D("2d", "2D"),
	GEO_2DSPHERE("2dsphere", "2D Sphere"),
	GEO_HAYSTACK("geoHaystack", "Geo Haystack"),
	HASHED("hashed", "Hashed");

	private final Object value;
	private final String description;

	IndexType(Object value, String description) {
		this.value = value;
		this.description = description;
	}

	public Object getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Finds the type of a key value; any number counts by its int value (1.0 is ascending).
	 */
	public static IndexType fromValue(Object value) {
		for (IndexType type : values()) {
			if (type.value instanceof Integer && value instanceof Number) {
				if (((Number) value).doubleValue() == (Integer) type.value) {
					return type;
				}
			} else if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}

	public static IndexType fromDescription(String description) {
		for (IndexType type : values()) {
			if (type.description.equals(description)) {
				return type;
			}
		}
		return null;
	}
}
