/*
 * Marks connections whose SQL format cannot take part in a given transfer operation.
 * isNodeRestricted casts the node to ConnectionConfig and asks isUnsupported, which checks the
 * format's capability flag for that operation. configure only shows a message box naming the
 * operation. All other overrides return fixed values or do nothing.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.common.lic.License;
import t3.sqlnosql.connection.ConnectionConfig;
import t3.utils.gui.dialogs.MessageBoxes;

public class SqlTypeValidator
        extends ConnectionRestrictions {

    /**
     * Set once at construction; selects which capability check isUnsupported applies.
     */
    private TransferType operation;

    public SqlTypeValidator(TransferType operation) {
        this.operation = operation;
    }

    @Override
    public int getRestrictionLevel() {
        return 0;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * True when the connection's format lacks the capability for the operation; any operation
     * other than the four listed counts as supported.
     */
    public boolean isUnsupported(ConnectionConfig connection) {
        switch (operation) {
            case MIGRATION_FROM_SQL:
                return !connection.getSqlFormat().supportsMigrationFromSql();
            case MIGRATION_TO_SQL:
                return !connection.getSqlFormat().supportsMigrationToSql();
            case SQL_IMPORT:
                return !connection.getSqlFormat().supportsSqlImport();
            case SQL_EXPORT:
                return !connection.getSqlFormat().supportsSqlExport();
            default:
                return false;
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
    }

    @Override
    public void applyLicense(License license) {

    }

    @Override
    public void filterConnections(List connections) {

    }

    public int getPriority(ConnectionConfig connection) {
        return 0;
    }

    @Override
    public void configure(Shell shell) {
        // The message names only the operation, not the connection or its format.
        MessageBoxes.showMessage(shell, operation.toString(), operation + " does not support this SQL Server Type.");
    }

    /**
     * Both node methods cast to ConnectionConfig, so any other kind of node throws
     * ClassCastException.
     */
    @Override
    public int getNodePriority(AbstractConnectionNode node) {
        return getPriority((ConnectionConfig) node);
    }

    @Override
    public boolean isNodeRestricted(AbstractConnectionNode node) {
        return isUnsupported((ConnectionConfig) node);
    }
}
