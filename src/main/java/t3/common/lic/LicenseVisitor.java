package t3.common.lic;

import t3.common.lic.account.AccountLicense;
import t3.common.lic.standalone.StandaloneLicense;
import t3.common.lic.trial.TrialLicense;

/**
 * Visitor over the licence kinds (rows and panels of the licence dialog).
 */
public interface LicenseVisitor {

    Object visit(NoLicense license);

    Object visit(TrialLicense license);

    Object visit(AccountLicense license);

    Object visit(StandaloneLicense license);
}
