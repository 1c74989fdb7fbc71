package t3.common.lic.account;

import java.time.LocalDate;

import t3.common.lic.License;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;

/**
 * The licence that the account service reports for the signed-in account; valid until its expiry date.
 */
public class AccountLicense extends License {

    private final LocalDate expiryDate;

    public AccountLicense(LocalDate expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isActive() {
        return !expiryDate.isBefore(LocalDate.now());
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    @Override
    public LicenseStatus getStatus() {
        return isActive() ? LicenseStatus.VALID : LicenseStatus.EXPIRED;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }
}
