package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search field for filtering a list: a text with a hint; its listeners are told of each change.
 * Traversal keys in the field go to {@link #handleTraverse(TraverseEvent)}.
 */
public class FilterText extends Composite {

    private final Text text;
    private final List<FilterListener> listeners = new ArrayList<>();

    /**
     * @param hint  the grey text shown while the field is empty
     * @param style the style of the text field, such as {@code SWT.SEARCH}
     */
    public FilterText(Composite parent, String hint, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, style | SWT.SINGLE | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        if (hint != null) {
            text.setMessage(hint);
        }
        text.addModifyListener(e -> new ArrayList<>(listeners).forEach(FilterListener::filterChanged));
        text.addTraverseListener(this::handleTraverse);
    }

    /**
     * Called for each traversal key typed in the field; does nothing unless overridden.
     */
    public void handleTraverse(TraverseEvent e) {
    }

    /** @return the trimmed filter text, or empty when the field is blank */
    public Optional<String> getFilter() {
        String value = text.getText().trim();
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    /** Empties the field; the listeners are told. */
    public void clearFilter() {
        text.setText("");
    }

    public void addFilterListener(FilterListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setToolTipText(String tip) {
        super.setToolTipText(tip);
        text.setToolTipText(tip);
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }
}
