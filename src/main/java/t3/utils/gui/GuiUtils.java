package t3.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Small building blocks of dialogs.
 */
public final class GuiUtils {

    private GuiUtils() {
    }

    /**
     * Adds a bulleted list to the parent: a bullet and the item's control on each row, the
     * control filling the width and wrapping.
     */
    public static void addBullets(Composite parent, List<BulletItem> items) {
        Composite list = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        list.setLayout(layout);
        if (parent.getLayout() instanceof GridLayout) {
            list.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        }
        for (BulletItem item : items) {
            Label bullet = new Label(list, SWT.NONE);
            bullet.setText("\u2022");
            bullet.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
            GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
            data.widthHint = 100;
            item.create(list, data);
        }
    }

    /** Adds a bulleted list, as {@link #addBullets(Composite, List)}. */
    public static void addBulletList(Composite parent, List<BulletItem> items) {
        addBullets(parent, items);
    }
}
