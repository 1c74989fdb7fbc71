/*
 * Explains to the user why no valid license was found for their account, in a modal dialog built
 * on LicenseDialogBase. Before opening, the caller sets the account description and, optionally, a
 * close action. createControl reads the description once while it builds the text. The last bullet
 * is a link whose StandaloneImportListener closes this dialog and then runs the close action, so
 * the caller can go on to a standalone key import.
 */
package t3.common.lic.dialog;

import com.google.common.collect.Lists;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.SupportLinks;
import t3.utils.gui.GuiUtils;
import t3.utils.gui.TextBulletItem;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

public class InvalidLicenseDialog extends LicenseDialogBase {
    /**
     * Shown in the first paragraph. Set it before create(), because String.format prints a null
     * description as "null".
     */
    private String accountDescription;
    /**
     * Package-private so StandaloneImportListener can read it. While it is null, the
     * standalone-import link does nothing.
     */
    Runnable closeAction;

    public InvalidLicenseDialog(Shell shell) {
        super(shell, "Why can't I use my license?");
    }

    public void setAccountDescription(String description) {
        accountDescription = description;
    }

    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
    }

    @Override
    protected Control createControl(Composite parent) {

        Composite panel = new Composite(parent, SWT.NONE);

        panel.setLayout(LayoutBuilder.plain().build());
        // The 500-pixel width hint gives the wrapping links a fixed width to wrap at, instead of
        // letting them grow into one long line.
        panel.setLayoutData(LayoutDataBuilder.createWrapped().hint(500, SWT.DEFAULT).build());


        addLabel(panel, String.format("Studio 3T could not find a valid license for the current account (%s)", accountDescription));
        addSpacer(panel, 10);
        addLabel(panel, "If you already purchased a license, or were given access to one, please double-check the following points:");
        addSpacer(panel, 10);


        // Three plain text bullets and one custom item. The custom item is a lambda that receives
        // the parent and the layout data, so it can build its own Link with a dedicated selection
        // listener.
        GuiUtils.addBullets(panel,
                Lists.newArrayList(
                        new TextBulletItem("Make sure that you received an email on purchase, or when you were invited to the license. "
                                + "That email contains a link that must be followed in order to associate your account with the license. "
                                + "If you purchased the license and didn't receive an email, please "
                                + supportLink().toLink("let us know")
                                + ". If you were invited to a license and didn't receive an email, please ask your administrator to resend the invite."),
                        new TextBulletItem("If you're sure you claimed ownership of the license or claimed the invite, make sure you're using the exact same account."),
                        new TextBulletItem("If you're the owner of the license, check that you also have the 'User' role, as you could have "
                                + "opted out of that role - this option exists in case you just want to administer the license but not actually use Studio 3T yourself."),
                        (d, layoutData) -> {
                            Link link = new Link(d, SWT.WRAP);
                            link.setText("If you have a standalone license key, this is not associated with a 3T Account. Import your license key <a href=\"import-standalone-license\">here</a>.");
                            link.setLayoutData(layoutData);
                            link.addSelectionListener(new StandaloneImportListener(this));
                        }
                )
        );

        addSpacer(panel, 10);
        addLabel(panel, "If the points above don't solve your case, you can " + supportLink().toLink("reach our support team"));

        return panel;
    }

    /**
     * Builds a fresh support link with this dialog's product, section and topic. Both support
     * mentions in the text use it.
     */
    private SupportLinks supportLink() {
        return SupportLinks.SUPPORT.forProduct("license-manager")
                .forSection("dialog").forTopic("invalid-license");
    }
}
