package t3.utils.gui;

/**
 * Where keyboard page traversal goes in a tab: to the main tab folder or to the tab's own stages.
 */
public enum FocusState {
    TOP_LEVEL_TAB,
    STAGES
}
