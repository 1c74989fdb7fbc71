package t3.utils.gui.icons;

/**
 * Names of the icons the program shows; {@link IconLoader} gives the image of each.
 */
public enum IconName {
    Broom,
    BroomMultiple,
    Cancel,
    Connect,
    ConnectionManagerClone,
    ConnectionManagerDelete,
    ConnectionManagerEdit,
    ConnectionManagerExportConnection,
    ConnectionManagerExportToUri,
    ConnectionManagerImportConnection,
    ConnectionManagerNewConnection,
    ConnectionManagerNewGroup,
    ConnectionManagerTreeGroup,
    ConnectionManagerTreeServer,
    Delete,
    DocumentEdit,
    Duplicate,
    FilePicker,
    Info,
    Open,
    Paste,
    Server,
    ShowStatusLog,
    Tick,
    UserAuth,
    Warning
}
