package t3.dataman.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.pmw.tinylog.Logger;

import app.utils.connman.AbstractConnectionNode;
import app.utils.connman.ConnectionWindowHandle;
import app.utils.connman.ServerConnection;
import t3.sqlnosql.connection.SqlServerConnection;

/**
 * The tree on the left of the main window: one root per open connection, with the content that the roots'
 * children give. Empty until a connection is opened. A MongoDB connection lists its databases, their
 * collections and the collections' indexes; a SQL connection is shown alone. The handles are closed with
 * the tree.
 */
public class Navigator {

  protected final TreeViewer viewer;
  protected final List roots = new ArrayList();
  /** Children read from the servers, kept until the next refresh. */
  private final Map<Object, Object[]> children = new HashMap<>();

  public Navigator(Composite parent) {
    viewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    viewer.setContentProvider(new ITreeContentProvider() {
      @Override
      public Object[] getElements(Object input) {
        return ((List) input).toArray();
      }

      @Override
      public Object[] getChildren(Object parentElement) {
        return Navigator.this.getChildren(parentElement);
      }

      @Override
      public Object getParent(Object element) {
        return null;
      }

      @Override
      public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
      }
    });
    viewer.setLabelProvider(new ConnectionColorLabels());
    viewer.setInput(roots);
    viewer.getTree().addListener(SWT.Dispose, e -> closeAll());
  }

  /** The children shown under an element, read from its server once per refresh. */
  protected Object[] getChildren(Object element) {
    return children.computeIfAbsent(element, this::readChildren);
  }

  private Object[] readChildren(Object element) {
    List result = new ArrayList();
    try {
      if (element instanceof ServerConnection && !((ServerConnection) element).isClosed()) {
        ServerConnection conn = (ServerConnection) element;
        for (String name : conn.listDatabaseNames()) {
          result.add(new DatabaseNode(conn, name));
        }
      } else if (element instanceof DatabaseNode) {
        DatabaseNode db = (DatabaseNode) element;
        for (String name : db.connection.listCollectionNames(db.name)) {
          result.add(new CollectionNode(db, name));
        }
      } else if (element instanceof CollectionNode) {
        CollectionNode coll = (CollectionNode) element;
        for (String name : coll.getConnection().listIndexNames(coll.getDatabaseName(), coll.name)) {
          result.add(new IndexNode(coll, name));
        }
      }
    } catch (RuntimeException e) {
      Logger.warn("Could not read the content of " + element + ": " + e.getMessage());
    }
    return result.toArray();
  }

  /** Shows an opened connection as a new root and selects it. */
  public void addConnection(ConnectionWindowHandle handle) {
    roots.add(handle);
    refresh();
    viewer.setSelection(new StructuredSelection(handle), true);
  }

  /** Labels an open connection with the colour given to its stored connection in the manager. */
  private static class ConnectionColorLabels extends LabelProvider implements IColorProvider {
    @Override
    public Color getForeground(Object element) {
      return null;
    }

    @Override
    public Color getBackground(Object element) {
      AbstractConnectionNode node = element instanceof ServerConnection ? ((ServerConnection) element).getConnection()
          : element instanceof SqlServerConnection ? ((SqlServerConnection) element).getConfig() : null;
      return node == null ? null : node.getColorStore().getColor();
    }
  }

  /** The open connections, in the order they were opened. */
  public List<ConnectionWindowHandle> getConnections() {
    return new ArrayList<>(roots);
  }

  /** The open connection of the stored connection with this id, null when it is not open. */
  public ConnectionWindowHandle findConnection(UUID id) {
    for (Object root : roots) {
      AbstractConnectionNode node = root instanceof ServerConnection ? ((ServerConnection) root).getConnection()
          : root instanceof SqlServerConnection ? ((SqlServerConnection) root).getConfig() : null;
      if (node != null && node.getId().equals(id)
          && !((ConnectionWindowHandle) root).isClosed()) {
        return (ConnectionWindowHandle) root;
      }
    }
    return null;
  }

  /** Closes a connection and removes it from the tree. */
  public void closeConnection(ConnectionWindowHandle handle) {
    roots.remove(handle);
    closeQuietly(handle);
    refresh();
  }

  private void closeAll() {
    for (Object root : roots) {
      if (root instanceof ConnectionWindowHandle) {
        closeQuietly((ConnectionWindowHandle) root);
      }
    }
    roots.clear();
  }

  private static void closeQuietly(ConnectionWindowHandle handle) {
    try {
      handle.close();
    } catch (Exception e) {
      Logger.warn("Closing " + handle + " failed: " + e.getMessage());
    }
  }

  /** The selected element, null when nothing is selected. */
  public Object getSelectedElement() {
    return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
  }

  /** The open connection of the selected element, null when nothing is selected. */
  public ConnectionWindowHandle getSelectedConnection() {
    Object element = getSelectedElement();
    if (element instanceof IndexNode) {
      element = ((IndexNode) element).collection;
    }
    if (element instanceof CollectionNode) {
      element = ((CollectionNode) element).database;
    }
    if (element instanceof DatabaseNode) {
      return ((DatabaseNode) element).connection;
    }
    return (ConnectionWindowHandle) element;
  }

  /** The selected collection, or that of the selected index; null otherwise. */
  public CollectionNode getSelectedCollection() {
    Object element = getSelectedElement();
    if (element instanceof IndexNode) {
      return ((IndexNode) element).collection;
    }
    return element instanceof CollectionNode ? (CollectionNode) element : null;
  }

  /** A database of an open MongoDB connection. */
  public static class DatabaseNode {
    final ServerConnection connection;
    final String name;

    DatabaseNode(ServerConnection connection, String name) {
      this.connection = connection;
      this.name = name;
    }

    public ServerConnection getConnection() {
      return connection;
    }

    public String getName() {
      return name;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof DatabaseNode && ((DatabaseNode) o).connection == connection
          && ((DatabaseNode) o).name.equals(name);
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(connection) * 31 + name.hashCode();
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /** A collection of a database. */
  public static class CollectionNode {
    final DatabaseNode database;
    final String name;

    CollectionNode(DatabaseNode database, String name) {
      this.database = database;
      this.name = name;
    }

    public ServerConnection getConnection() {
      return database.connection;
    }

    public String getDatabaseName() {
      return database.name;
    }

    public String getCollectionName() {
      return name;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof CollectionNode && ((CollectionNode) o).database.equals(database)
          && ((CollectionNode) o).name.equals(name);
    }

    @Override
    public int hashCode() {
      return database.hashCode() * 31 + name.hashCode();
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /** An index of a collection. */
  public static class IndexNode {
    final CollectionNode collection;
    final String name;

    IndexNode(CollectionNode collection, String name) {
      this.collection = collection;
      this.name = name;
    }

    public CollectionNode getCollection() {
      return collection;
    }

    public String getName() {
      return name;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof IndexNode && ((IndexNode) o).collection.equals(collection)
          && ((IndexNode) o).name.equals(name);
    }

    @Override
    public int hashCode() {
      return collection.hashCode() * 31 + name.hashCode();
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public Tree getTree() {
    return viewer.getTree();
  }

  /** Reads the roots and their children again. */
  public void refresh() {
    if (!viewer.getControl().isDisposed()) {
      roots.removeIf(root -> root instanceof ConnectionWindowHandle && ((ConnectionWindowHandle) root).isClosed());
      children.clear();
      viewer.refresh();
    }
  }
}
