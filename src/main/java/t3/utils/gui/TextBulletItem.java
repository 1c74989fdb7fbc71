package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.WidgetUtils;

/**
 * A bullet entry showing wrapped text, whose {@code <a>} links open in the browser.
 */
public class TextBulletItem implements BulletItem {

    private final String text;

    public TextBulletItem(String text) {
        this.text = text;
    }

    @Override
    public void create(Composite parent, Object layoutData) {
        Link link = new Link(parent, SWT.WRAP);
        link.setText(text);
        link.setLayoutData(layoutData);
        WidgetUtils.configureLink(link);
    }
}
