package compare.config;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.utils.maps.MapKeys;

/**
 * This class holds the configuration for a single MongoDB collection.
 * This includes database name, collection name, and the filter query to use.
 */
public class CollectionConfig {
    // Default values; field names are looked up by registerAliases
    public static final String dv = "{}"; // default filter query
    public static final String dw = "{}"; // default projection fields
    /**
     * Format version written by toMap. fromMap rejects any VERSION that is not this exact string.
     */
    private static final String dx = "5.0.0"; // format version

    // Configuration data
    private final String dy; // database name
    private final String dz; // collection name
    private String dA; // filter query
    private String dB; // projection fields

    /**
     * Constructor for CollectionConfig.
     *
     * @param databaseName The name of the database.
     * @param collectionName The name of the collection.
     * @param filterQuery The JSON filter string for the collection.
     * @param projectionFields The JSON projection string for the collection.
     */
    public CollectionConfig(String databaseName, String collectionName, String filterQuery, String projectionFields) {
        this.dy = databaseName;
        this.dz = collectionName;
        this.dA = filterQuery;
        this.dB = projectionFields;
    }

    /**
     * Creates a copy of this CollectionConfig.
     *
     * @return A new CollectionConfig instance with the same values.
     */
    public CollectionConfig copy() {
        // Round-trips through toMap and fromMap, so the copy always carries the current version. A
        // null filter or projection stays null, because toMap always writes both keys and fromMap
        // only applies defaults when a key is absent.
        return CollectionConfig.fromMap(this.toMap());
    }

    /**
     * Creates a CollectionConfig instance from a Map.
     *
     * @param params The Map containing configuration parameters.
     * @return A new CollectionConfig instance.
     * @throws IllegalStateException if required parameters are missing or version is unsupported.
     */
    public static CollectionConfig fromMap(Map params) throws IllegalStateException {
        // Check for missing required parameters
        Set missingParams = MapKeys.missingKeys(
            Sets.newHashSet("VERSION", "databaseName", "collectionName"), 
            params
        );
        // All required keys are checked before any is read, so a single exception reports every
        // missing one.
        if (!missingParams.isEmpty()) {
            throw new IllegalStateException("Collection config has missing fields: " + missingParams);
        }

        // Extract parameters
        Object version = params.get("VERSION");
        // These casts run before the version check, so a non-String value here throws
        // ClassCastException rather than the version error.
        String dbName = (String) params.get("databaseName");
        String collName = (String) params.get("collectionName");
        // The default is used only when the key is absent. A key that is present with a null value
        // yields null.
        String query = params.containsKey("filterQuery") ? (String) params.get("filterQuery") : dv;
        String projection = params.containsKey("projectionFields") ? (String) params.get("projectionFields") : dw;
        
        // Version check
        if (!version.equals(dx)) {
            // The comparison uses equals against a String, so a numeric VERSION is rejected even
            // if it reads the same.
            throw new IllegalStateException("Unsupported configuration format: " + version);
        }
        
        return new CollectionConfig(dbName, collName, query, projection);
    }

    /**
     * Converts this CollectionConfig to a Map.
     *
     * @return A Map containing this configuration's parameters.
     */
    public Map toMap() {
        // A LinkedHashMap keeps insertion order, so VERSION is always the first entry in the
        // output.
        Map params = new LinkedHashMap();
        params.put("VERSION", dx);
        params.put("databaseName", dy);
        params.put("collectionName", dz);
        params.put("filterQuery", dA);
        params.put("projectionFields", dB);
        return params;
    }
    
    // Getters and setters
    
    /**
     * Gets the database name.
     *
     * @return The database name.
     */
    public String getDatabaseName() {
        return dy;
    }

    /**
     * Gets the collection name.
     *
     * @return The collection name.
     */
    public String getCollectionName() {
        return dz;
    }

    /**
     * Gets the filter query.
     *
     * @return The filter query JSON string.
     */
    public String getFilterQuery() {
        return dA;
    }

    /**
     * Sets the filter query.
     *
     * @param filterQuery The new filter query JSON string.
     */
    public void setFilterQuery(String filterQuery) {
        // Null is stored as given here, unlike setProjectionFields.
        this.dA = filterQuery;
    }

    /**
     * Gets the projection fields.
     *
     * @return The projection fields JSON string.
     */
    public String getProjectionFields() {
        return dB;
    }

    /**
     * Sets the projection fields.
     *
     * @param projectionFields The new projection fields JSON string.
     */
    public void setProjectionFields(String projectionFields) {
        // Null falls back to the default projection, so this setter never stores null. The
        // constructor does not apply this fallback.
        if (projectionFields == null) {
            projectionFields = dw;
        }
        this.dB = projectionFields;
    }

    /**
     * The name of this side in a comparison's tab: database.collection.
     */
    public String namespace() {
        return dy + "." + dz;
    }

    /**
     * Compares this CollectionConfig with another object for equality.
     *
     * @param o The object to compare with.
     * @return true if the objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectionConfig that = (CollectionConfig) o;

        // Null fields are equal only to null.
        if (dz != null ? !dz.equals(that.dz) : that.dz != null)
            return false;
        if (dy != null ? !dy.equals(that.dy) : that.dy != null) return false;
        if (dA != null ? !dA.equals(that.dA) : that.dA != null) return false;
        if (dB != null ? !dB.equals(that.dB) : that.dB != null) return false;

        return true;
    }

    /**
     * Generates a hash code for this CollectionConfig.
     *
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(dy, dz, dA, dB);
    }

    /**
     * Converts this CollectionConfig to a String representation.
     *
     * @return A String representation of this configuration.
     */
    @Override
    public String toString() {
        return "CollectionConfigData{" +
                ", databaseName='" + dy + '\'' +
                ", collectionName='" + dz + '\'' +
                ", filterQuery='" + dA + '\'' +
                '}';
    }


    /**
     * Each field name is looked up by reflection, so renaming a field without updating this method
     * throws NoSuchFieldException. That exception is only logged, and every alias after the
     * failing one is left unregistered.
     */
    public static void registerAliases(XStream xstream) {
        try {
            xstream.aliasField("dF", CollectionConfig.class, 
                    CollectionConfig.class.getDeclaredField("dv").getName());
            xstream.aliasField("dG", CollectionConfig.class, 
                    CollectionConfig.class.getDeclaredField("dw").getName());
            xstream.aliasField("dH", CollectionConfig.class, 
                    CollectionConfig.class.getDeclaredField("dx").getName());
            xstream.aliasField("dI", CollectionConfig.class, 
                    CollectionConfig.class.getDeclaredField("dy").getName());
            xstream.aliasField("dJ", CollectionConfig.class, 
                    CollectionConfig.class.getDeclaredField("dz").getName());
            xstream.aliasField("dK", CollectionConfig.class, 
                    CollectionConfig.class.getDeclaredField("dA").getName());
            xstream.aliasField("dL", CollectionConfig.class, 
                    CollectionConfig.class.getDeclaredField("dB").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }


}
