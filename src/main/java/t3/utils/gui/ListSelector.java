package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Lets the user pick one of a list of values, shown by their labels in a drop-down list.
 *
 * @param <T> the values
 */
public class ListSelector<T> extends Composite {

    private final List<T> values;
    private final Combo combo;
    private Consumer<T> onSelect;

    /**
     * @param values  the values offered, in order
     * @param initial the value selected at first
     * @param labeler gives the label of each value
     */
    public ListSelector(Composite parent, List<T> values, T initial, Function<T, String> labeler) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.values = new ArrayList<>(values);
        this.combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (T value : this.values) {
            combo.add(labeler.apply(value));
        }
        select(initial);
        combo.addListener(SWT.Selection, e -> {
            int index = combo.getSelectionIndex();
            if (onSelect != null && index >= 0) {
                onSelect.accept(this.values.get(index));
            }
        });
    }

    /** Sets what is told when the user selects a value (not when {@link #select} does). */
    public void setOnSelect(Consumer<T> onSelect) {
        this.onSelect = onSelect;
    }

    /** Selects the value without telling the on-select callback. */
    public void select(T value) {
        int index = values.indexOf(value);
        if (index >= 0) {
            combo.select(index);
        }
    }
}
