/*
 * Forwards a click on the legacy-key import link to LicenseDialog.onImportRequested, which decides
 * whether an import dialog may open.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportKeyListener extends SelectionAdapter {
    final LicenseDialog dialog;

    ImportKeyListener(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.onImportRequested();
    }
}
