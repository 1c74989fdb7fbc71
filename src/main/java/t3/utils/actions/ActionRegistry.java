package t3.utils.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Attaches {@link ActionBinder}s to controls: a key pressed in the control runs the task bound to
 * it. Several binders on one control are merged; for a composite its child controls get the keys too.
 */
public final class ActionRegistry {

    private static final String KEY = ActionRegistry.class.getName();

    private ActionRegistry() {
    }

    /** Attaches the binder's keys to the control. */
    public static void register(Control control, ActionBinder binder) {
        if (control == null || control.isDisposed()) {
            return;
        }
        bindings(control).addAll(binder.getBindings());
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                register(child, binder);
            }
        }
    }

    /** Attaches the binder's keys to the control, as {@link #register(Control, ActionBinder)}. */
    public static void install(Control control, ActionBinder binder) {
        register(control, binder);
    }

    @SuppressWarnings("unchecked")
    private static List<ActionBinder.Binding> bindings(Control control) {
        List<ActionBinder.Binding> list = (List<ActionBinder.Binding>) control.getData(KEY);
        if (list == null) {
            List<ActionBinder.Binding> created = new ArrayList<>();
            control.setData(KEY, created);
            control.addListener(SWT.KeyDown, new KeyListener(created));
            list = created;
        }
        return list;
    }

    /**
     * Runs the task bound to the key pressed, and stops the key from doing more.
     */
    private static final class KeyListener implements Listener {

        private final List<ActionBinder.Binding> bindings;

        KeyListener(List<ActionBinder.Binding> bindings) {
            this.bindings = bindings;
        }

        @Override
        public void handleEvent(Event e) {
            int key = e.keyCode == SWT.KEYPAD_CR ? SWT.CR : e.keyCode;
            if (key < 0x10000) {
                key = Character.toLowerCase(key);
            }
            int pressed = (e.stateMask & SWT.MODIFIER_MASK) | key;
            for (ActionBinder.Binding binding : new ArrayList<>(bindings)) {
                if (binding.accelerator == pressed) {
                    e.doit = false;
                    binding.task.run();
                    return;
                }
            }
        }
    }
}
