package t3.utils.ui;

/**
 * A view that works on one collection of one database.
 */
public interface CollectionContext {

    String getDatabaseName();

    String getCollectionName();
}
