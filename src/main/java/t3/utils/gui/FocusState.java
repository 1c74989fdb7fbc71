package t3.utils.gui;

/**
 * Where the keyboard focus is in a tab with stages: on the tab itself or among its stages.
 */
public enum FocusState {
    TOP_LEVEL_TAB,
    STAGES
}
