/*
 * Provides the shared frame for the small license message dialogs. The frame is a modal, resizable
 * shell titled by the subclass, with a single focused OK button and helpers for wrapped link text
 * and vertical spacing. Subclasses implement createControl, which receives the dialog area that
 * BaseDialog builds.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;

public abstract class LicenseDialogBase extends BaseDialog {
    private final String title;


    public LicenseDialogBase(Shell parent, String title) {
        super(parent, false);

        setBlockOnOpen(true);
        // Modal to the application, with a title bar, a close box and a resize border.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
        this.title = title;
    }

    @Override
    public void create() {
        super.create();
        centerOnParent();
        // The size after creation becomes the minimum size, so the user can enlarge the dialog but
        // cannot shrink it below its initial layout.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Shell parentShell = getParentShell();
        // Reuses the parent shell's icons when there is a parent shell with images.
        if (null != parentShell) {
            Image[] images = parentShell.getImages();
            if (null != images) {
                getShell().setImages(images);
            }
        }
        getShell().setText(title);
        return createControl((Composite) super.createDialogArea(parent));
    }

    @Override
    protected Point getInitialSize() {
        return new Point(500, 300);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button ok = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        ok.setFocus();
    }

    protected abstract Control createControl(Composite parent);

    /**
     * Adds an empty composite with a height hint of the given number of pixels to create vertical
     * space. The width hint is 1.
     */
    protected final void addSpacer(Composite parent, int height) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(LayoutDataBuilder.create().hint(1, height).build());
    }

    /**
     * Because the widget is a Link, the text may contain <a> tags. It wraps and takes all the
     * horizontal space.
     */
    protected final Link addLabel(Composite parent, String text) {
        Link label = new Link(parent, SWT.WRAP);
        label.setLayoutData(LayoutDataBuilder.createWrapped().grab(true, false).build());
        label.setText(text);
        WidgetUtils.configureLink(label);
        return label;
    }

}
