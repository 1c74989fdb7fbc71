/*
 * Runs the text of a multi-line SQL field as one JDBC statement on the connection given at
 * construction and shows the outcome beneath. A statement that yields a result set rebuilds the
 * table's columns from its metadata and adds one row per record. Otherwise the status line reports
 * the update count. A SQLException puts its message in the status line. Each run clears the
 * previous table, columns included.
 */
package t3.dataman.gui;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The SQL query tab: SQL typed by the user run on an open JDBC connection; the rows of a query are shown
 * in a table, otherwise the number of rows changed, or the server's error.
 */
public class SqlQueryTab extends Composite {

  private final Connection connection;
  final Text sqlText;
  final Label status;
  final Table table;

  public SqlQueryTab(Composite parent, Connection connection) {
    super(parent, SWT.NONE);
    this.connection = connection;
    setLayout(new GridLayout(2, false));
    sqlText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
    data.heightHint = 100;
    sqlText.setLayoutData(data);
    Button run = new Button(this, SWT.PUSH);
    run.setText("Run");
    run.addListener(SWT.Selection, e -> run());
    status = new Label(this, SWT.NONE);
    status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
  }

  /** Runs the SQL and shows its rows, or the count of changed rows, or the error. */
  void run() {
    table.removeAll();
    // Columns are disposed as well as rows, because the next result may have a different set of
    // columns.
    for (TableColumn column : table.getColumns()) {
      column.dispose();
    }
    try (Statement statement = connection.createStatement()) {
      // execute returns true when the first result is a result set; it returns false for an update
      // count or for no result, in which case getUpdateCount gives -1.
      if (statement.execute(sqlText.getText())) {
        try (ResultSet rows = statement.getResultSet()) {
          status.setText(showRows(rows) + " rows");
        }
      } else {
        status.setText(statement.getUpdateCount() + " rows changed");
      }
    } catch (SQLException e) {
      status.setText("Error: " + e.getMessage());
    }
  }

  private int showRows(ResultSet rows) throws SQLException {
    ResultSetMetaData meta = rows.getMetaData();
    int columns = meta.getColumnCount();
    // JDBC columns count from 1 and table cells from 0, hence i - 1 below.
    for (int i = 1; i <= columns; i++) {
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(meta.getColumnLabel(i));
      column.setWidth(150);
    }
    int count = 0;
    while (rows.next()) {
      TableItem item = new TableItem(table, SWT.NONE);
      for (int i = 1; i <= columns; i++) {
        // getObject gives null for SQL NULL, which String.valueOf shows as the text "null".
        item.setText(i - 1, String.valueOf(rows.getObject(i)));
      }
      count++;
    }
    return count;
  }
}
