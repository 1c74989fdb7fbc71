/*
 * Shows one label naming what a collection tab works on: connection, database, collection and an
 * optional item name. Database, collection and level are fixed at creation, while the connection
 * and item name can change. The constructor and both setters rebuild the label through showTarget.
 */
package t3.dataman.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.ServerConnection;
import t3.utils.state.SubTab;

/**
 * The row at the top of a collection tab naming its target: connection, database, collection and,
 * when there is one, the item (index) in it.
 */
public final class CollectionSelector extends Composite implements SubTab {

  private final String database;
  private final String collection;
  private final SelectorLevel level;
  private ServerConnection connection;
  private String itemName;
  private final Label targetLabel;

  private CollectionSelector(Composite parent, ServerConnection connection, String database,
      String collection, SelectorLevel level, String itemName) {
    super(parent, SWT.NONE);
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.level = level;
    this.itemName = itemName;
    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    targetLabel = new Label(this, SWT.NONE);
    targetLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    showTarget();
  }

  public static CollectionSelector create(Composite parent, ServerConnection connection, String database,
      String collection, SelectorLevel level, Optional<String> itemName) {
    // An empty Optional becomes a null item name, which showTarget treats like an empty one and
    // leaves the Index part out.
    return new CollectionSelector(parent, connection, database, collection, level, itemName.orElse(null));
  }

  public void setConnection(ServerConnection connection) {
    this.connection = connection;
    showTarget();
  }

  public void setItemName(String itemName) {
    this.itemName = itemName;
    showTarget();
  }

  public String getItemName() {
    return itemName;
  }

  public String getDatabase() {
    return database;
  }

  public String getCollection() {
    return collection;
  }

  private void showTarget() {
    StringBuilder text = new StringBuilder();
    // The connection part is left out when there is no connection or it has no inner connection
    // object, so neither null is dereferenced.
    if (connection != null && connection.getConnection() != null) {
      text.append("Connection: ").append(connection.getConnection().getName()).append("    ");
    }
    text.append("Database: ").append(database == null ? "" : database);
    // Only the COLLECTION level adds the collection name; for example database "shop" and
    // collection "orders" at that level give "Database: shop    Collection: orders", and other
    // levels stop after the database.
    if (level == SelectorLevel.COLLECTION) {
      text.append("    Collection: ").append(collection == null ? "" : collection);
    }
    if (itemName != null && !itemName.isEmpty()) {
      text.append("    Index: ").append(itemName);
    }
    targetLabel.setText(text.toString());
  }
}
