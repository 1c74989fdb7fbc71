package t3.utils.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects what to run for which key; {@link ActionRegistry} attaches it to a control.
 * A binding is started with an action or a key code and completed with the task.
 */
public class ActionBinder {

    private final List<Binding> bindings = new ArrayList<>();

    /** @return the binding step of the action's key */
    public Binding bind(ActionId action) {
        return new Binding(action.getAccelerator());
    }

    public Binding bindAction(ActionId action) {
        return bind(action);
    }

    public Binding forAction(ActionId action) {
        return bind(action);
    }

    public Binding forId(ActionId action) {
        return bind(action);
    }

    public Binding on(ActionId action) {
        return bind(action);
    }

    /** @return the binding step of a key given as an SWT accelerator (modifiers | key code) */
    public Binding withKeyCode(int keyCode) {
        return new Binding(keyCode);
    }

    /** @return the bindings made so far */
    List<Binding> getBindings() {
        return Collections.unmodifiableList(bindings);
    }

    /**
     * A key waiting for its task; each method below completes the binding.
     */
    public final class Binding {

        final int accelerator;
        Runnable task;

        private Binding(int accelerator) {
            this.accelerator = accelerator;
        }

        /** Runs the task when the key is pressed. */
        public ActionBinder to(Runnable task) {
            this.task = task;
            bindings.add(this);
            return ActionBinder.this;
        }

        public ActionBinder execute(Runnable task) {
            return to(task);
        }

        public ActionBinder handle(Runnable task) {
            return to(task);
        }

        public ActionBinder onRun(Runnable task) {
            return to(task);
        }

        public ActionBinder perform(Runnable task) {
            return to(task);
        }
    }
}
