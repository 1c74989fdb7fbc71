package t3.dataman.gui.operation;

/**
 * The kinds of transform step; the constant name is what a step's map form stores.
 */
public enum OperationType {
    ADD,
    CHANGE_TYPE,
    EXTRACT_ARRAY,
    INSERT_RELATIONSHIP,
    UNWIND
}
