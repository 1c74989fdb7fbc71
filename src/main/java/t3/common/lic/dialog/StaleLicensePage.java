/*
 * Explains on a dialog page that the local licence key could not be refreshed from the licence
 * portal for some time. It gives the likely network causes as bullets and points the user to
 * "Refresh license info" and a support link. createControl stacks labels, spacers and a bullet
 * list in a single-column composite with a fixed width hint.
 */
package t3.common.lic.dialog;

import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.SupportLinks;
import t3.utils.gui.BulletItem;
import t3.utils.gui.GuiUtils;
import t3.utils.gui.TextBulletItem;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

public class StaleLicensePage extends LicenseDialogBase {
	
	public StaleLicensePage(Shell shell, String title) {
		super(shell, title);
	}
	
	@Override
	protected Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.fillDefaults().build());
		
		// A width hint of 500 makes the long paragraphs wrap instead of stretching the dialog
		// horizontally.
		composite.setLayoutData(LayoutDataBuilder.swtDefaults()
			.hint(500, SWT.DEFAULT) 
			.build());

    	addLabel(composite, "Studio 3T needs to keep your local license key up to date by periodically contacting the license portal where your license information is centrally stored. " +
    			"In this way Studio 3T can seamlessly pick up changes such as upgrades or extensions to your license, but also ensure that your license hasn't been revoked or your seat assigned to someone else.");
    	
    	addSpacer(composite, 10);
    	
    	// addLabel returns the created label, which is then given bold type so that this sentence
    	// stands out from the explanatory text around it.
    	addLabel(composite, "You're seeing this message because it hasn't been possible to update the local license information for some time now.").setFont(
			JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

    	addSpacer(composite, 10);
    	
    	addLabel(composite, "The most likely causes of this issue are:");

    	addSpacer(composite, 5);
    	
    	// The bullet items are passed as a list of BulletItem, and each TextBulletItem holds one
    	// plain-text cause.
    	GuiUtils.addBulletList(composite, Lists.newArrayList(new BulletItem[] {
				new TextBulletItem("This machine cannot reach the Internet."),
				new TextBulletItem("A firewall, proxy or other entity is blocking communication with the license manager.")
		}));

    	addSpacer(composite, 10);

    	// The support link is built with the source, medium and campaign values set on
    	// SupportLinks.SUPPORT before toLink turns it into anchor text.
    	addLabel(composite, "Please make sure that you have a working connection to the Internet and then press \"Refresh license info\". " +
				"If that doesn't solve your issue, you can "
				+ SupportLinks.SUPPORT.source("license-manager")
				.medium("dialog")
				.campaign("expired-usage-token")
				.toLink("reach our support team")
				+ "."
    	);

    	addSpacer(composite, 10);

    	// Final note that only occasional connectivity is needed, closing the same single-column
    	// stack.
    	addLabel(composite, "Note that an uninterrupted connection is not required for working with Studio 3T. However, occasional connectivity is necessary so that your license can be kept up to date.");
   	
    	return composite;
	}
}
