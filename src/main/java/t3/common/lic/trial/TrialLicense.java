package t3.common.lic.trial;

import java.time.LocalDate;

import t3.common.lic.License;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;

/**
 * The trial that starts on the first run: valid from its start until its expiry date unless it has been
 * disabled.
 */
public class TrialLicense extends License {

    private final LocalDate startDate;
    private final LocalDate expiryDate;
    private final int periodDays;
    private final boolean disabled;

    public TrialLicense(LocalDate startDate, LocalDate expiryDate, int periodDays, boolean disabled) {
        this.startDate = startDate;
        this.expiryDate = expiryDate;
        this.periodDays = periodDays;
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * True when the expiry lies past the first trial period, i.e. an extension was granted.
     */
    public boolean isExtended() {
        return expiryDate.isAfter(startDate.plusDays(periodDays));
    }

    /**
     * A disabled trial can be re-enabled only until its expiry date; after that it is closed.
     */
    public boolean isClosed() {
        return disabled && isExpired();
    }

    /**
     * Outside the period from its start to its expiry date (a clock set back before the start counts too).
     */
    private boolean isExpired() {
        LocalDate today = LocalDate.now();
        return today.isAfter(expiryDate) || today.isBefore(startDate);
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    public LocalDate getExpirationDate() {
        return expiryDate;
    }

    @Override
    public LicenseStatus getStatus() {
        if (disabled) {
            return LicenseStatus.DISABLED;
        }
        return isExpired() ? LicenseStatus.EXPIRED : LicenseStatus.VALID;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }
}
