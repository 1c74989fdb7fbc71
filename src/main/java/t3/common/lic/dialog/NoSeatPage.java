/*
 * Shows a fixed-width dialog page telling users they are on the licence's user list without a
 * seat. It suggests that the missing 'User' role is the cause and links to the licence manager.
 * The page is assembled by overriding createControl with a stack of labels separated by spacers.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.SupportLinks;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

public class NoSeatPage extends LicenseDialogBase {
	
	private String message;
	
	public NoSeatPage(Shell shell, String title) {
		super(shell, title);
	}

	/**
	 * The stored message is not read by createControl, which uses only fixed text.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override
	protected Control createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(LayoutBuilder.fillDefaults()
			.build());

		// The 500-pixel width hint keeps the long sentences wrapping at a readable width.
		c.setLayoutData(LayoutDataBuilder.swtDefaults()
			.hint(500, SWT.DEFAULT) 
			.build());
		
		addLabel(c, "You are listed as a user of this license, but have no seat assigned.");
		addSpacer(c, 10);
		
		addLabel(c, "This is probably because you're the owner of this license and are not assigned to the 'User' role. " + 
				"You need the 'User' role in order to use Studio 3T with this license.");
		addSpacer(c, 10);
		
		// The anchor markup comes from SupportLinks.toLink with the given link text.
		addLabel(c, "You can manage your license through our " + SupportLinks.LICENSE_MANAGER.toLink("License Manager") + ".");
		return c;
	}
}
