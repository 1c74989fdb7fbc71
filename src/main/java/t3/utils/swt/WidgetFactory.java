package t3.utils.swt;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Creates one kind of control with the style the program uses for it; the constants are the kinds.
 *
 * @param <T> the control made
 */
public final class WidgetFactory<T extends Control> {

    /** Single-line text field with a border. */
    public static final WidgetFactory<Text> TEXT =
            new WidgetFactory<>(p -> new Text(p, SWT.BORDER | SWT.SINGLE));
    public static final WidgetFactory<Text> TEXT_FACTORY = TEXT;
    public static final WidgetFactory<Text> textFactory = TEXT;

    /** Read-only drop-down list: the user picks one of the items added. */
    public static final WidgetFactory<Combo> COMBO =
            new WidgetFactory<>(p -> new Combo(p, SWT.DROP_DOWN | SWT.READ_ONLY));
    public static final WidgetFactory<Combo> COMBO_FACTORY = COMBO;
    public static final WidgetFactory<Combo> comboFactory = COMBO;

    /** Flat tool bar with the text to the right of the images. */
    public static final WidgetFactory<ToolBar> TOOL_BAR =
            new WidgetFactory<>(p -> new ToolBar(p, SWT.FLAT | SWT.RIGHT));
    public static final WidgetFactory<ToolBar> TOOLBAR = TOOL_BAR;
    public static final WidgetFactory<ToolBar> toolBarFactory = TOOL_BAR;

    /** Flat tool bar holding a cancel button. */
    public static final WidgetFactory<ToolBar> CANCEL_TOOLBAR =
            new WidgetFactory<>(p -> new ToolBar(p, SWT.FLAT));

    /** Table with several selectable full rows, a border and scroll bars. */
    public static final WidgetFactory<Table> TABLE =
            new WidgetFactory<>(p -> new Table(p, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));
    public static final WidgetFactory<Table> PLAIN_TABLE = TABLE;
    /** As {@link #TABLE}, with a check box on each row. */
    public static final WidgetFactory<Table> CHECKBOX_TABLE =
            new WidgetFactory<>(p -> new Table(p, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));

    private final Function<Composite, T> maker;

    /**
     * @param parent the parent of the new tree
     * @param style the tree's style, e.g. {@code SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER}
     * @return a new tree of that style with its column headers shown
     */
    public static Tree headedTree(Composite parent, int style) {
        Tree tree = new Tree(parent, style);
        tree.setHeaderVisible(true);
        return tree;
    }

    private WidgetFactory(Function<Composite, T> maker) {
        this.maker = maker;
    }

    /**
     * @param parent the parent of the new control
     * @return the new control
     */
    public T create(Composite parent) {
        return maker.apply(parent);
    }

    /**
     * @param parent the parent of the new control
     * @return the new control, as {@link #create(Composite)}
     */
    public T createWidget(Composite parent) {
        return create(parent);
    }
}
