/*
 * Tells the user that their license is temporarily blocked on further computers because of recent
 * use on many of them, and links to support. The caller supplies the title and, before the dialog
 * is created, the account description.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.SupportLinks;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

public class UsageLimitDialog extends LicenseDialogBase {
    /**
     * Read once in createControl. String concatenation prints a null value as "null", so set it
     * before create().
     */
    private String accountDescription;


    public UsageLimitDialog(Shell shell, String title) {
        super(shell, title);
    }

    public void setAccountDescription(String description) {
        accountDescription = description;
    }

    @Override
    protected Control createControl(Composite parent) {

        Composite panel = new Composite(parent, SWT.NONE);

        panel.setLayout(LayoutBuilder.plain().build());
        panel.setLayoutData(LayoutDataBuilder.createWrapped().hint(500, SWT.DEFAULT).build());


        addLabel(panel, "This license has recently been used, under your account (" + accountDescription + "), "
                + "in a number of different computers. In order to prevent abuse, you are temporarily restricted "
                + "from using your license in additional computers.");
        addSpacer(panel, 10);
        // The support link is built with this dialog's own usage-over-limit topic.
        addLabel(panel, "If you believe this is an error, please " + SupportLinks.SUPPORT.forProduct("license-manager").forSection("dialog").forTopic("license-usage-over-limit").toLink("reach our support team") + ".");

        return panel;
    }
}
