/*
 * Dialog that shows a connection's URI, built by the manager's toUrl, and lets the user copy it.
 * refresh reads both the connection and the manager, so setConnection and setManager must be
 * called before the dialog shows its contents. Toggling the password checkbox rebuilds the text.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.ClipboardHelper;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Shows the URI of one connection, with or without its password, and copies it to the clipboard.
 */
public class UriExportDialog extends BaseDialog {
	/**
	 * Lets buttonPressed tell the copy button apart from the Close button's
	 * IDialogConstants.CLOSE_ID.
	 */
	static final int COPY_ID = 11;

	private AbstractConnectionNode connection;
	private ConnectionManager manager;
	Button passwordButton;
	Text uriText;

	public UriExportDialog(Shell shell) {
		super(shell);
	}

	public void setConnection(AbstractConnectionNode connection) {
		this.connection = connection;
	}

	public void setManager(ConnectionManager manager) {
		this.manager = manager;
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		passwordButton = new Button(area, SWT.CHECK);
		passwordButton.setText("Include &password");
		// Every toggle rebuilds the URI, so the text shown always matches the checkbox.
		passwordButton.addListener(SWT.Selection, e -> refresh());
		uriText = new Text(area, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 480;
		data.heightHint = 60;
		uriText.setLayoutData(data);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, COPY_ID, "&Copy to Clipboard", true);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void initializeContents() {
		// The first URI comes without the password, because a new SWT check button starts
		// unchecked.
		refresh();
	}

	/**
	 * Shows the URI as the password option says.
	 */
	@Override
	public void refresh() {
		// The checkbox is read on each call, and the URI is built again from the connection
		// instead of the old text being edited.
		uriText.setText(manager.toUrl(connection, passwordButton.getSelection(), false, true));
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == COPY_ID) {
			// The clipboard receives the text as displayed rather than a rebuilt URI, so it gets
			// exactly what the user saw.
			ClipboardHelper.copyText(uriText.getText());
			close();
		} else {
			close();
		}
	}
}
