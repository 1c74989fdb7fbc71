/*
 * Keeps, for each SubTab, a map from state key to SWT control, and moves control values between
 * those controls and a PersistentState. bind records a pair, write copies each live control's
 * value into the state, and read pushes each stored value back into its control. The outer map is
 * a synchronized WeakHashMap keyed by the tab, so its entry may be cleared once the tab is
 * otherwise unreachable. The inner LinkedHashMap keeps bind order, which is the order in which
 * values are written and set.
 */
package t3.utils.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The controls that each sub-tab has bound to state keys: their values are written into the tab's state and
 * set back from it when the tab is restored.
 */
final class ControlBindings {

    private static final Map<SubTab, Map<String, Control>> BOUND =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ControlBindings() {
    }

    static void bind(SubTab tab, Control control, String key) {
        // Binding the same key twice replaces the earlier control but keeps the key's first place
        // in the order.
        BOUND.computeIfAbsent(tab, t -> new LinkedHashMap<>()).put(key, control);
    }

    static void write(SubTab tab, PersistentState state) {
        Map<String, Control> controls = BOUND.get(tab);
        if (controls == null) {
            return;
        }
        // Disposed controls are skipped, so their keys keep whatever the state already held; an
        // unsupported control type puts null under its key.
        controls.forEach((key, control) -> {
            if (!control.isDisposed()) {
                state.put(key, valueOf(control));
            }
        });
    }

    static void read(SubTab tab, PersistentState state) {
        Map<String, Control> controls = BOUND.get(tab);
        // When no restore is in progress, restoring() gives null, which ends here and leaves every
        // control as built.
        if (controls == null || state == null) {
            return;
        }
        controls.forEach((key, control) -> {
            Object value = state.get(key);
            // A missing key gives null, so that control keeps its built value.
            if (value != null && !control.isDisposed()) {
                setValue(control, value);
            }
        });
    }

    /**
     * Buttons give a Boolean selection, the text controls a String, and Spinner, Scale and Slider
     * an Integer selection; setValue expects these same types back.
     */
    private static Object valueOf(Control control) {
        if (control instanceof Button) {
            return ((Button) control).getSelection();
        } else if (control instanceof Combo) {
            return ((Combo) control).getText();
        } else if (control instanceof CCombo) {
            return ((CCombo) control).getText();
        } else if (control instanceof Text) {
            return ((Text) control).getText();
        } else if (control instanceof StyledText) {
            return ((StyledText) control).getText();
        } else if (control instanceof Spinner) {
            return ((Spinner) control).getSelection();
        } else if (control instanceof Scale) {
            return ((Scale) control).getSelection();
        } else if (control instanceof Slider) {
            return ((Slider) control).getSelection();
        }
        return null;
    }

    private static void setValue(Control control, Object value) {
        // A Button given a non-Boolean value matches no later branch and is left unchanged; the
        // text controls take any value through toString, so an Integer 5 becomes "5".
        if (control instanceof Button && value instanceof Boolean) {
            ((Button) control).setSelection((Boolean) value);
        } else if (control instanceof Combo) {
            ((Combo) control).setText(value.toString());
        } else if (control instanceof CCombo) {
            ((CCombo) control).setText(value.toString());
        } else if (control instanceof Text) {
            ((Text) control).setText(value.toString());
        } else if (control instanceof StyledText) {
            ((StyledText) control).setText(value.toString());
        } else if (value instanceof Integer) {
            // Range controls are set only from an Integer, so a Spinner whose saved value is the
            // String "5" keeps its built selection.
            if (control instanceof Spinner) {
                ((Spinner) control).setSelection((Integer) value);
            } else if (control instanceof Scale) {
                ((Scale) control).setSelection((Integer) value);
            } else if (control instanceof Slider) {
                ((Slider) control).setSelection((Integer) value);
            }
        }
    }
}
