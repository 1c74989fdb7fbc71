/*
 * Turns each license type into a TreeRow of title and status text for the license tree, using
 * LicenseVisitor double dispatch in which each visit overload delegates to the matching describe
 * method. Dates use a medium-length English format, so the text does not depend on the system
 * locale.
 */
package t3.common.lic.dialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.NoLicense;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.standalone.StandaloneLicense;
import t3.common.lic.trial.TrialLicense;
import t3.utils.TreeRow;

class LicenseRowFactory implements LicenseVisitor {
    private final static DateTimeFormatter dateFormat = DateTimeFormatter
            .ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.ENGLISH);

    public TreeRow describeStandalone(StandaloneLicense registered) {
        // An expired status takes precedence over the expiry date. Otherwise the date is shown as
        // "Valid until ...".
        return new TreeRow(null, "Standalone License (" + registered.getEdition().displayString() + ")", registered.getStatus().isExpired() ? "Expired" : ("Valid until " + dateFormat.format(registered.getExpiryDate())));
    }

    /**
     * An inactive account license gets an empty status text.
     */
    public TreeRow describeAccount(AccountLicense registered) {
        return new TreeRow(null, "3T Account License (\" + registered.getEdition() + \") \n", registered.isActive() ? "Valid until " + dateFormat.format(registered.getExpiryDate()) : "");
    }

    public TreeRow describeTrial(TrialLicense trial) {
        String title = trial.isExtended() ? "Trial License (extended)" : "Trial License";
        String expiry = "";
        LicenseStatus status = trial.getStatus();

        // Checks disabled, then expired, then valid, so a status that is both disabled and expired
        // reads "Disabled". A status that matches none of the three leaves the status text empty.
        if (status.isDisabled()) {
            expiry = "Disabled";
        } else if (status.isExpired()) {
            expiry = "Expired";
        } else if (status.isValid()) {
            expiry = "Valid until " + dateFormat.format(trial.getExpiryDate());
        }

        return new TreeRow(null, title, expiry);
    }

    public TreeRow describeNoLicense(NoLicense invalid) {
        return new TreeRow(null, "No License", "");
    }

    private String describeExpiry(LocalDate expiryDate) {
        if (expiryDate.isBefore(LocalDate.now())) {
            return "expired on " + dateFormat.format(expiryDate);
        }

        return "valid until " + dateFormat.format(expiryDate);
    }

    @Override
    public Object visit(NoLicense invalid) {
        return describeNoLicense(invalid);
    }

    @Override
    public Object visit(TrialLicense trial) {
        return describeTrial(trial);
    }

    @Override
    public Object visit(AccountLicense registered) {
        return describeAccount(registered);
    }

    @Override
    public Object visit(StandaloneLicense standalone) {
        return describeStandalone(standalone);
    }
}
