package t3.utils.swt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ImageUtils;
import t3.utils.gui.icons.IconLoader;

/**
 * Makes the "Colour" submenu: a set of colours, "No Colour" (null) and "Custom..." (a colour
 * dialog). The chosen colour goes to the consumer.
 */
public final class ColorMenuFactory {

    private static final Map<String, RGB> COLORS = new LinkedHashMap<>();

    static {
        COLORS.put("Red", new RGB(0xE5, 0x39, 0x35));
        COLORS.put("Orange", new RGB(0xFB, 0x8C, 0x00));
        COLORS.put("Yellow", new RGB(0xFD, 0xD8, 0x35));
        COLORS.put("Green", new RGB(0x43, 0xA0, 0x47));
        COLORS.put("Blue", new RGB(0x1E, 0x88, 0xE5));
        COLORS.put("Purple", new RGB(0x8E, 0x24, 0xAA));
        COLORS.put("Grey", new RGB(0x75, 0x75, 0x75));
    }

    private ColorMenuFactory() {
    }

    /**
     * Adds the colour submenu to the menu.
     *
     * @param onPick    gets the chosen colour, or null for "No Colour"
     * @param onRefresh runs each time before the submenu shows
     * @return the cascade item that opens the submenu
     */
    public static MenuItem create(Menu menu, Consumer<Color> onPick, Runnable onRefresh) {
        MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
        cascade.setText("Colo&r");
        Menu colors = new Menu(cascade);
        cascade.setMenu(colors);
        colors.addListener(SWT.Show, e -> onRefresh.run());

        for (Map.Entry<String, RGB> entry : COLORS.entrySet()) {
            Color color = new Color(entry.getValue());
            MenuItem item = new MenuItem(colors, SWT.PUSH);
            item.setText(entry.getKey());
            item.setImage(ImageUtils.createColorImage(color, IconLoader.SIZE, IconLoader.SIZE));
            item.addListener(SWT.Selection, e -> onPick.accept(color));
        }
        new MenuItem(colors, SWT.SEPARATOR);
        MenuItem none = new MenuItem(colors, SWT.PUSH);
        none.setText("&No Colour");
        none.addListener(SWT.Selection, e -> onPick.accept(null));
        MenuItem custom = new MenuItem(colors, SWT.PUSH);
        custom.setText("&Custom...");
        custom.addListener(SWT.Selection, e -> {
            RGB rgb = new ColorDialog(menu.getShell()).open();
            if (rgb != null) {
                onPick.accept(new Color(rgb));
            }
        });
        return cascade;
    }
}
