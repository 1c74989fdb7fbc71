/*
 * JFace dialog whose createDialogArea builds a two-column grid with a full-width multi-line key
 * box and three labelled one-line fields. okPressed copies the widget texts into plain string
 * fields before the dialog closes, because the Text widgets are disposed with the shell. The
 * getters then return those copies. They give empty strings when the dialog was cancelled or never
 * opened.
 */
package t3.common.lic.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a licence key and the licensee's first name, last name and e-mail; the values stay
 * readable after the dialog is closed with OK.
 */
public class ImportDialog extends Dialog {

    /**
     * These widgets are usable only while the dialog is open; they are read in okPressed, not
     * afterwards.
     */
    private Text keyText;
    private Text firstNameText;
    private Text lastNameText;
    private Text emailText;

    /**
     * The values start empty, so the getters never return null, even after Cancel.
     */
    private String key = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";

    public ImportDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Import License Key");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Labels go in the first column and text fields in the second; the key label and key box
        // span both.
        area.setLayout(new GridLayout(2, false));

        Label keyLabel = new Label(area, SWT.NONE);
        keyLabel.setText("Paste your license key, including the --- markers:");
        keyLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        keyText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData keyData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // These hints set the key box's starting size; the box grows with the resizable shell.
        keyData.widthHint = 450;
        keyData.heightHint = 150;
        keyText.setLayoutData(keyData);

        firstNameText = addField(area, "First Name:");
        lastNameText = addField(area, "Last Name:");
        emailText = addField(area, "Email:");
        return area;
    }

    private Text addField(Composite area, String label) {
        new Label(area, SWT.NONE).setText(label);
        // The field is added right after its label, so each call fills exactly one grid row.
        Text text = new Text(area, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    @Override
    protected void okPressed() {
        // The key keeps its whitespace and line breaks, while the names and e-mail are trimmed.
        key = keyText.getText();
        firstName = firstNameText.getText().trim();
        lastName = lastNameText.getText().trim();
        email = emailText.getText().trim();
        // This call must come last: super.okPressed closes the dialog and disposes the widgets
        // read above.
        super.okPressed();
    }

    public String getKey() {
        return key;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
