package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * One entry of a bullet list made by {@link GuiUtils#addBullets}: builds its control beside the bullet.
 */
@FunctionalInterface
public interface BulletItem {

    /**
     * @param parent     where to make the control
     * @param layoutData the layout data to give the control
     */
    void create(Composite parent, Object layoutData);
}
