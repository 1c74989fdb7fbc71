package t3.utils.swt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * Static helpers for SWT widgets: disposal checks, running on the UI thread, scaling, small
 * standard controls and file dialogs.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    // ---- disposal ----

    /**
     * @return true when the widget is null or disposed
     */
    public static boolean isDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    /**
     * @return true when the widget is null or disposed
     */
    public static boolean isNullOrDisposed(Widget widget) {
        return isDisposed(widget);
    }

    /**
     * @return true when any of the widgets is null or disposed
     */
    public static boolean anyDisposed(Widget... widgets) {
        for (Widget w : widgets) {
            if (isDisposed(w)) {
                return true;
            }
        }
        return false;
    }

    // ---- enabling ----

    /** Enables or disables the item unless it is null or disposed. */
    public static void setEnabled(ToolItem item, boolean enabled) {
        if (!isDisposed(item)) {
            item.setEnabled(enabled);
        }
    }

    /** Enables or disables the item unless it is null or disposed. */
    public static void setEnabled(MenuItem item, boolean enabled) {
        if (!isDisposed(item)) {
            item.setEnabled(enabled);
        }
    }

    /** Enables or disables every control inside the composite, at every depth. */
    public static void setChildrenEnabled(Composite parent, boolean enabled) {
        if (isDisposed(parent)) {
            return;
        }
        for (Control child : parent.getChildren()) {
            child.setEnabled(enabled);
            if (child instanceof Composite) {
                setChildrenEnabled((Composite) child, enabled);
            }
        }
    }

    // ---- threads ----

    /**
     * Runs the task on the UI thread: at once when called there, else queued. Callable from any
     * thread; nothing runs once the display is gone.
     */
    public static void runOnUi(Runnable task) {
        Display display = Display.getDefault();
        if (display.isDisposed()) {
            return;
        }
        if (display.getThread() == Thread.currentThread()) {
            task.run();
        } else {
            display.asyncExec(task);
        }
    }

    /** Queues the task on the UI thread; it runs after the current event. */
    public static void runAsync(Runnable task) {
        Display display = Display.getDefault();
        if (!display.isDisposed()) {
            display.asyncExec(task);
        }
    }

    /** Queues the task on the UI thread; it runs after the current event. */
    public static void runDeferred(Runnable task) {
        runAsync(task);
    }

    /** Runs the task on the UI thread and waits for it. */
    public static void syncExec(Runnable task) {
        Display display = Display.getDefault();
        if (!display.isDisposed()) {
            display.syncExec(task);
        }
    }

    /** Queues the task on the widget's UI thread; it runs only if the widget still exists then. */
    public static void asyncExec(Widget widget, Runnable task) {
        if (isDisposed(widget)) {
            return;
        }
        widget.getDisplay().asyncExec(() -> {
            if (!isDisposed(widget)) {
                task.run();
            }
        });
    }

    /** Runs the task on the shell's UI thread unless the shell is gone by then. */
    public static void runOnShell(Shell shell, Runnable task) {
        asyncExec(shell, task);
    }

    /** Runs the task; an exception it throws is logged, not passed on. */
    public static void runSafely(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(e, "Task failed");
        }
    }

    // ---- scaling ----

    /**
     * Scales a size in pixels at 96 dpi to the screen's horizontal resolution.
     */
    public static int scale(int pixels) {
        return pixels * dpi().x / 96;
    }

    public static int scaled(int pixels) {
        return scale(pixels);
    }

    public static int toPixels(int pixels) {
        return scale(pixels);
    }

    public static int scaledWidth(int pixels) {
        return scale(pixels);
    }

    /**
     * Scales a size in pixels at 96 dpi to the screen's vertical resolution.
     */
    public static int scaledHeight(int pixels) {
        return pixels * dpi().y / 96;
    }

    private static Point dpi() {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        Point dpi = display.getDPI();
        return new Point(dpi.x > 0 ? dpi.x : 96, dpi.y > 0 ? dpi.y : 96);
    }

    // ---- sorting ----

    /**
     * Maps a sort direction to the one the column header shows. SWT shows both directions alike
     * on every platform, so the direction is returned as it is; applying it twice gives the input.
     */
    public static int mapSortDirection(int direction) {
        return direction;
    }

    /**
     * @return the other direction; no direction becomes ascending ({@code SWT.UP})
     */
    public static int toggleSortDirection(int direction) {
        return direction == SWT.UP ? SWT.DOWN : SWT.UP;
    }

    // ---- small controls ----

    /** @return a new check box in the parent */
    public static Button createCheckbox(Composite parent) {
        return new Button(parent, SWT.CHECK);
    }

    /**
     * @return a new composite with a grid layout of the given columns and no margins, filling the
     *         parent's width when {@code grab} is set
     */
    public static Composite createPanel(Composite parent, int columns, boolean grab) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        if (parent.getLayout() instanceof GridLayout) {
            panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, grab, false));
        }
        return panel;
    }

    /** Adds a horizontal separator line across all the columns of the parent's grid. */
    public static void addSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        if (parent.getLayout() instanceof GridLayout) {
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
            separator.setLayoutData(data);
        }
    }

    /**
     * Adds a gap of the given width to the tool bar: a separator line when {@code line} is set,
     * else empty space.
     */
    public static void addSpacer(ToolBar toolBar, int width, boolean line) {
        ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        if (!line) {
            Composite blank = new Composite(toolBar, SWT.NONE);
            blank.setSize(width, 1);
            item.setControl(blank);
        }
        item.setWidth(width);
    }

    /**
     * Adds an explanatory, wrapping text to the parent, at most {@code width} pixels wide.
     */
    public static Label addHelpText(Composite parent, String text, int width) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        if (parent.getLayout() instanceof GridLayout) {
            GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
            data.widthHint = scale(width);
            label.setLayoutData(data);
        }
        return label;
    }

    /**
     * Adds an info icon whose tool tip shows the text, wrapped to lines of at most {@code width}
     * pixels.
     */
    public static Control addHelpIcon(Composite parent, String text, int width) {
        Label icon = new Label(parent, SWT.NONE);
        icon.setImage(IconLoader.get(IconName.Info));
        GC gc = new GC(icon);
        try {
            icon.setToolTipText(wrap(gc, text, scale(width)));
        } finally {
            gc.dispose();
        }
        return icon;
    }

    private static String wrap(GC gc, String text, int width) {
        StringBuilder out = new StringBuilder();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && gc.textExtent(candidate).x > width) {
                    out.append(line).append('\n');
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            out.append(line).append('\n');
        }
        return out.substring(0, out.length() - 1);
    }

    /** Draws a one-pixel border of the colour along the control's edges. */
    public static void paintBorder(GC gc, Control control, Color color) {
        Point size = control.getSize();
        Color old = gc.getForeground();
        gc.setForeground(color);
        gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
        gc.setForeground(old);
    }

    // ---- links ----

    /** Makes the link's {@code <a>} targets open in the system browser or mail program. */
    public static void configureLink(Link link) {
        link.addListener(SWT.Selection, e -> {
            if (e.text != null && !e.text.isEmpty()) {
                Program.launch(e.text);
            }
        });
    }

    /** Makes the link's {@code <a>} targets open, as {@link #configureLink(Link)}. */
    public static void enableLinks(Link link) {
        configureLink(link);
    }

    // ---- files ----

    /**
     * Shows a file dialog.
     *
     * @param save        true for a save dialog (asks before overwriting), false for an open one
     * @param extensions  the filter patterns, such as {@code *.csv}
     * @param names       the names shown for the patterns
     * @param fileName    the file name proposed
     * @param initialPath a folder, or a file whose folder and name are proposed
     * @return the chosen path, or null when cancelled
     */
    public static String showFileDialog(Shell shell, String title, boolean save, String[] extensions,
            Optional<String[]> names, Optional<String> fileName, Optional<String> initialPath) {
        FileDialog dialog = new FileDialog(shell, save ? SWT.SAVE : SWT.OPEN);
        dialog.setText(title);
        dialog.setOverwrite(save);
        dialog.setFilterExtensions(extensions);
        names.ifPresent(dialog::setFilterNames);
        initialPath.filter(p -> !p.isEmpty()).ifPresent(p -> {
            File file = new File(p);
            if (file.isDirectory()) {
                dialog.setFilterPath(file.getPath());
            } else {
                if (file.getParent() != null) {
                    dialog.setFilterPath(file.getParent());
                }
                dialog.setFileName(file.getName());
            }
        });
        fileName.ifPresent(dialog::setFileName);
        return dialog.open();
    }

    /** Shows a file dialog, as {@link #showFileDialog}. */
    public static String openFileDialog(Shell shell, String title, boolean save, String[] extensions,
            Optional<String[]> names, Optional<String> fileName, Optional<String> initialPath) {
        return showFileDialog(shell, title, save, extensions, names, fileName, initialPath);
    }

    /**
     * Lets the user choose a file to open and reads it as UTF-8 text on a background thread.
     *
     * @param onError  gets the exception when the file cannot be read
     * @param onLoaded gets the path and the text of the file
     * @return the chosen path, or null when cancelled
     */
    public static String openFileChooser(Shell shell, String title, String[] extensions, String[] names,
            Consumer<Exception> onError, BiConsumer<String, String> onLoaded) {
        final String path = showFileDialog(shell, title, false, extensions, Optional.ofNullable(names),
                Optional.empty(), Optional.empty());
        if (path == null) {
            return null;
        }
        Thread reader = new Thread(() -> {
            String text;
            try {
                text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                onError.accept(e);
                return;
            }
            onLoaded.accept(path, text);
        }, "file-reader");
        reader.setDaemon(true);
        reader.start();
        return path;
    }
}
