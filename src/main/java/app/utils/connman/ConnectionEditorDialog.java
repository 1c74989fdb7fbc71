/*
 * Builds a name/URI form and re-reads the URI through the manager's parseUrl on every edit of
 * either field, keeping the parsed node in result. OK is enabled only when the URI parses, the
 * parsed node has the same class as the edited one, and the name is not blank. An existing node's
 * URI is filled in from manager.toUrl. On OK the trimmed name is set on the parsed node, which
 * getResult returns.
 */
package app.utils.connman;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.errors.ConnectionException;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Edits a connection by its name and URI ({@code mongodb://} or {@code jdbc:}); OK is enabled while the URI can be
 * read, and the result is a new node read from it.
 */
public class ConnectionEditorDialog extends BaseDialog {
	private final ConnectionManager manager;
	private final AbstractConnectionNode original;
	Text nameText;
	Text uriText;
	private Label errorLabel;
	private AbstractConnectionNode result;

	/**
	 * @param original the connection to edit, null for a new one
	 */
	public ConnectionEditorDialog(Shell shell, ConnectionManager manager, AbstractConnectionNode original) {
		super(shell);
		this.manager = manager;
		this.original = original;
		setTitle(original == null ? "New Connection" : "Edit Connection");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("&Name:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(area, SWT.NONE).setText("&URI:");
		uriText = new Text(area, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 420;
		uriText.setLayoutData(data);
		errorLabel = new Label(area, SWT.WRAP);
		errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		if (original != null) {
			nameText.setText(original.getName());
			// Passes fullConnectionInfo true, so a MongoDB URI keeps its password, and pathToWD
			// false, so group names stay out of the query.
			uriText.setText(manager.toUrl(original, true, false, true));
		}
		nameText.addListener(SWT.Modify, e -> validate());
		uriText.addListener(SWT.Modify, e -> validate());
		return area;
	}

	@Override
	protected void initializeContents() {
		validate();
	}

	private void validate() {
		String error = null;
		// Cleared first so that any failure below leaves no node from an earlier, valid URI.
		result = null;
		try {
			Pair parsed = manager.parseUrl(uriText.getText().trim());
			result = (AbstractConnectionNode) parsed.getKey();
			// For example, a mongodb URI typed for a node that is not a Connection is rejected,
			// because the parsed node's class differs.
			if (original != null && result.getClass() != original.getClass()) {
				error = "The URI must be of the same kind as before.";
				result = null;
			}
		} catch (ConnectionException | RuntimeException e) {
			// An empty URI gets an empty error: OK is disabled but no message is shown.
			error = uriText.getText().trim().isEmpty() ? "" : e.getMessage();
		}
		if (error == null && nameText.getText().trim().isEmpty()) {
			// A blank name also disables OK without a message.
			error = "";
		}
		errorLabel.setText(error == null ? "" : error);
		getButton(IDialogConstants.OK_ID).setEnabled(error == null);
	}

	@Override
	protected void okPressed() {
		// result is set here, because OK can only be pressed after validate found no error.
		result.setName(nameText.getText().trim());
		super.okPressed();
	}

	/**
	 * @return the connection read from the URI and named, after OK
	 */
	public AbstractConnectionNode getResult() {
		return result;
	}
}
