package t3.utils;

import org.eclipse.swt.graphics.Image;

/**
 * One row of a list tree: an optional icon, a title and a detail text.
 */
public class TreeRow {

    private final Image icon;
    private final String title;
    private final String detail;

    public TreeRow(Image icon, String title, String detail) {
        this.icon = icon;
        this.title = title;
        this.detail = detail;
    }

    public Image getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
