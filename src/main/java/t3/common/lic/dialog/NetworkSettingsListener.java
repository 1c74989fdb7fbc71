/*
 * Handles a click by showing the current proxy as host:port, checking the new entry, and writing
 * it to the JVM-wide http and https proxy system properties, which last only for this process.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Asks for the HTTP(S) proxy (host:port, blank for none) used for licence and account traffic and
 * sets it for this run.
 */
class NetworkSettingsListener extends SelectionAdapter {
    final LicenseDialog dialog;

    NetworkSettingsListener(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The prefilled value comes from the https properties only; host h with port 8080 gives
        // "h:8080", and no host gives an empty field.
        String current = System.getProperty("https.proxyHost", "");
        if (!current.isEmpty()) {
            current += ":" + System.getProperty("https.proxyPort", "");
        }
        // The validator returns null to accept: blank text, or a host with no colon or space, one
        // colon and one to five digits; the port's range is not checked, so 99999 passes.
        InputDialog input = new InputDialog(dialog.getShell(), "Network proxy settings",
                "Proxy for license and account requests (host:port, empty for a direct connection):", current,
                text -> text.isBlank() || text.trim().matches("[^:\\s]+:\\d{1,5}") ? null : "Enter host:port");
        if (input.open() != Window.OK) {
            return;
        }
        String value = input.getValue().trim();
        for (String scheme : new String[] { "http", "https" }) {
            if (value.isEmpty()) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            } else {
                // The split is at the last colon; the validator allows exactly one, so host and
                // port are both non-empty.
                System.setProperty(scheme + ".proxyHost", value.substring(0, value.lastIndexOf(':')));
                System.setProperty(scheme + ".proxyPort", value.substring(value.lastIndexOf(':') + 1));
            }
        }
    }
}
