package t3.utils.state;

import org.eclipse.swt.widgets.Control;

/**
 * A tab (or part of one) whose state can be saved in a {@link PersistentState} and restored from it. Controls
 * bound to state keys are saved and restored with the tab; sub-tabs of a tab being restored find their own
 * saved state through {@link #find(Class, ParamMap)}.
 */
public interface SubTab {

    /**
     * While a tab is being restored: the sub-tab of the given class rebuilt from the parent's saved state;
     * otherwise, or when the parent saved none, null.
     */
    static SubTab find(Class<?> subTabClass, ParamMap params) {
        return PersistentState.restoreStored(subTabClass, params);
    }

    static SubTab restore(Class<?> subTabClass, ParamMap params) {
        return find(subTabClass, params);
    }

    static SubTab findRestored(Class<?> subTabClass, ParamMap params) {
        return find(subTabClass, params);
    }

    /** The tab's current state; tabs give it through one of the four producer methods. */
    default PersistentState getState() {
        return captureState();
    }

    default PersistentState captureState() {
        return getPersistentState();
    }

    default PersistentState getPersistentState() {
        return saveState();
    }

    /** Null: the tab keeps no state unless it overrides one of the producer methods. */
    default PersistentState saveState() {
        return null;
    }

    /** Saves and restores the control's value (selection or text) under the key. */
    default void bindControl(Control control, String key) {
        ControlBindings.bind(this, control, key);
    }

    default void registerStateControl(Control control, String key) {
        bindControl(control, key);
    }

    default void registerControl(Control control, String key) {
        bindControl(control, key);
    }

    default void setWidgetName(Control control, String key) {
        bindControl(control, key);
    }

    /** Writes the values of the bound controls into the state. */
    default void saveTabState(PersistentState state) {
        ControlBindings.write(this, state);
    }

    default void saveCommonState(PersistentState state) {
        saveTabState(state);
    }

    default void saveOptionsStage(PersistentState state) {
        saveTabState(state);
    }

    default void fillCommonState(PersistentState state) {
        saveTabState(state);
    }

    default void writeState(PersistentState state) {
        saveTabState(state);
    }

    default void saveState(PersistentState state) {
        saveTabState(state);
    }

    /** Ends the restore of a tab: its bound controls get their values from the state being restored. */
    default void finishRestore() {
        ControlBindings.read(this, PersistentState.restoring());
    }

    default void onRestore() {
        finishRestore();
    }

    default void restoreState() {
        finishRestore();
    }

    /** Ends the creation of a new tab: nothing is restored, the bound controls keep the values they were built with. */
    default void finishCreation() {
    }

    default void afterCreate() {
        finishCreation();
    }

    default void onCreate() {
        finishCreation();
    }

    default void registerInstance() {
        finishCreation();
    }

    default void registerState() {
        finishCreation();
    }
}
