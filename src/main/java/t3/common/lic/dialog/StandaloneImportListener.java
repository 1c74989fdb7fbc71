/*
 * Handles the standalone-key link in InvalidLicenseDialog. When a close action is set, the dialog
 * closes first and then the action runs. Without a close action, the click does nothing.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StandaloneImportListener extends SelectionAdapter {
    final InvalidLicenseDialog dialog;

    StandaloneImportListener(InvalidLicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (dialog.closeAction != null) {
            dialog.close();

            dialog.closeAction.run();
        }
    }
}
