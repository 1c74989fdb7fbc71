/*
 * Holds the terms of an offline key in final fields. Its status is fixed by whoever builds it and
 * is not computed from the dates. The package-private constructor means instances are made only
 * inside this package. The date checks here only answer questions about the terms.
 */
package t3.common.lic.standalone;

import java.time.LocalDate;
import java.util.List;

import t3.common.lic.License;
import t3.common.lic.LicenseStatus;
import t3.common.lic.LicenseVisitor;
import t3.utils.AppEdition;

/**
 * The terms read from an offline licence key: licensee, editions, seats and the expiry (of the licence
 * itself if time-limited, otherwise of its free updates).
 */
public class StandaloneLicense extends License {

    private final String customerName;
    private final String companyName;
    private final List<AppEdition> editions;
    private final int seatCount;
    private final boolean timeLimited;
    private final LocalDate expiryDate;
    /**
     * Set at construction; getStatus returns it as is, so it does not change when the date passes.
     */
    private final LicenseStatus status;

    StandaloneLicense(String customerName, String companyName, List<AppEdition> editions, int seatCount,
            boolean timeLimited, LocalDate expiryDate, LicenseStatus status) {
        this.customerName = customerName;
        this.companyName = companyName;
        this.editions = editions;
        this.seatCount = seatCount;
        this.timeLimited = timeLimited;
        this.expiryDate = expiryDate;
        this.status = status;
    }

    public boolean isNone() {
        // An empty edition list counts as no licence, whatever the status says.
        return editions.isEmpty();
    }

    public boolean isLicenseExpired() {
        // Only time-limited terms expire, and only from the day after expiryDate; the expiry day
        // itself still counts.
        return timeLimited && LocalDate.now().isAfter(expiryDate);
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    /**
     * A seat count of 0 stands for a volume licence.
     */
    public boolean isVolumeLicense() {
        return seatCount == 0;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * The highest edition covered.
     */
    public AppEdition getEdition() {
        // Editions compare by their declaration order in AppEdition; an empty list falls back to
        // BASIC.
        return editions.stream().max(Enum::compareTo).orElse(AppEdition.BASIC);
    }

    public List<AppEdition> getEditions() {
        return editions;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    /**
     * Returns the same value as getExpiryDate.
     */
    public LocalDate getExpirationDate() {
        return expiryDate;
    }

    @Override
    public LicenseStatus getStatus() {
        return status;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }
}
