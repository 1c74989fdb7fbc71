/*
 * Builds the right-hand detail panel for each license type as a new control under the given
 * parent, using LicenseVisitor double dispatch. Standalone and trial panels call back into
 * LicenseDialog to delete a license or change the trial extension. Account and no-license types
 * get empty composites, so each visited license still adds a control and the dialog's content
 * children stay in step with its tree rows.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.standalone.StandaloneLicense;
import t3.common.lic.trial.TrialLicense;
import t3.utils.prefs.PreferenceStore;

class LicenseViewFactory implements LicenseVisitor {

    private final Composite parent;
    /**
     * Passed through to TrialLicensePanel. LicenseDialog sets it from
     * LicenseManager.isExtensionAllowed.
     */
    private final boolean allowExtension;

    final LicenseDialog dialog;

    public LicenseViewFactory(LicenseDialog dialog, Composite parent, boolean allowExtension) {
        this.dialog = dialog;
        this.parent = parent;
        this.allowExtension = allowExtension;
    }

    public Control createStandaloneControl(StandaloneLicense license) {
        LicenseDetailsPanel panel = new LicenseDetailsPanel(parent);
        panel.showLicense(license);
        // The contact details come from the preference store, not from the license itself.
        panel.setContactDetails(
                PreferenceStore.instance().getContactName(),
                PreferenceStore.instance().getContactLastName(),
                PreferenceStore.instance().getContactEmail());
        panel.setDeleteAction(() -> dialog.confirmDeleteLicense());

        return panel;
    }

    public Control createEmptyControl(AccountLicense license) {
        // Empty placeholder, so the account license still takes up one content slot.
        return new Composite(parent, SWT.NONE);
    }

    public Control createTrialControl(TrialLicense trialLicense) {

        return new TrialLicensePanel(parent, trialLicense,
                () -> { dialog.enableTrialExtension(); },
                () -> { dialog.disableTrialExtension(); },
                allowExtension);
    }

    public Control createEmptyControl(NoLicense invalid) {
        return new Composite(parent, SWT.NONE);
    }

    @Override
    public Object visit(NoLicense invalid) {
        return createEmptyControl(invalid);
    }

    @Override
    public Object visit(TrialLicense trial) {
        return createTrialControl(trial);
    }

    @Override
    public Object visit(AccountLicense registered) {
        return createEmptyControl(registered);
    }

    @Override
    public Object visit(StandaloneLicense standalone) {
        return createStandaloneControl(standalone);
    }
}
