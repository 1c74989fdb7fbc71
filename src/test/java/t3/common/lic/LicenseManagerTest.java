/*
 * Checks LicenseManager's trial handling against a license.properties file in a temporary data
 * folder. The first manager starts a trial of TRIAL_DAYS, and later managers reread the same
 * record. Hand-written records then model an expired trial, a start date in the future and damaged
 * bytes. Before each test the dataman.home property points at the folder and the manager cache is
 * cleared, so every new LicenseManager reads the file again.
 */
package t3.common.lic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.lic.trial.TrialLicense;

class LicenseManagerTest {

    @TempDir
    Path home;

    @BeforeEach
    void freshDataFolder() {
        System.setProperty("dataman.home", home.toString());
        LicenseManager.clearCache();
    }

    @Test
    void theTrialStartsOnceForItsPeriodAndAnExpiredTrialLeavesNoValidLicence() throws Exception {
        LocalDate expiry = ((TrialLicense) new LicenseManager().getTrialLicense()).getExpiryDate();
        // The first call writes the trial record, so the expiry is today plus TRIAL_DAYS.
        assertEquals(LocalDate.now().plusDays(LicenseManager.TRIAL_DAYS), expiry);

        // With the cache cleared, the expiry comes from the stored record and must equal the first
        // one, not restart from today.
        LicenseManager.clearCache();
        assertEquals(expiry, ((TrialLicense) new LicenseManager().getTrialLicense()).getExpiryDate());
        assertTrue(new LicenseManager().hasValidLicense());

        // A start TRIAL_DAYS + 1 days ago puts the expiry at yesterday, so the trial counts as
        // expired.
        LocalDate start = LocalDate.now().minusDays(LicenseManager.TRIAL_DAYS + 1);
        Files.writeString(home.resolve("license.properties"),
                "trial.start=" + start + "\ntrial.expiry=" + start.plusDays(LicenseManager.TRIAL_DAYS) + "\n");
        LicenseManager.clearCache();
        LicenseManager manager = new LicenseManager();
        assertTrue(manager.getTrialLicense().getStatus().isExpired());
        assertFalse(manager.hasValidLicense());
        // When there is no valid licence, the active licence is a NoLicense object rather than
        // null.
        assertTrue(manager.getActiveLicense() instanceof NoLicense);

        // a clock set back before the trial's start does not make it valid
        LocalDate later = LocalDate.now().plusDays(2);
        Files.writeString(home.resolve("license.properties"),
                "trial.start=" + later + "\ntrial.expiry=" + later.plusDays(LicenseManager.TRIAL_DAYS) + "\n");
        LicenseManager.clearCache();
        assertFalse(new LicenseManager().hasValidLicense());
    }

    @Test
    void aDamagedTrialRecordStartsNoNewTrial() throws Exception {
        for (byte[] damaged : new byte[][] { "trial.start=\\uZZZZ\n".getBytes(), { 't', '=', (byte) 0xff } }) {
            Files.write(home.resolve("license.properties"), damaged);
            LicenseManager.clearCache();
            assertFalse(new LicenseManager().hasValidLicense());
            // The file has to stay byte for byte as it was, so a damaged record is never replaced
            // by a fresh trial.
            assertArrayEquals(damaged, Files.readAllBytes(home.resolve("license.properties")));
        }
    }
}
