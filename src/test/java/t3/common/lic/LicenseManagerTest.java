package t3.common.lic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    void trialStartsOnFirstRunAndItsPanelSwitchesItOffAndOn() {
        LicenseManager manager = new LicenseManager();
        TrialLicense trial = (TrialLicense) manager.getTrialLicense();
        assertEquals(LocalDate.now().plusDays(LicenseManager.TRIAL_DAYS), trial.getExpiryDate());
        assertTrue(manager.hasValidLicense());
        assertTrue(manager.canExtendTrial());

        manager.setTrialExtended(true);
        LicenseManager.clearCache();
        LicenseManager reread = new LicenseManager();
        assertTrue(reread.getTrialLicense().getStatus().isDisabled());
        assertFalse(reread.hasValidLicense());
        assertTrue(reread.getActiveLicense() instanceof NoLicense);

        reread.setTrialExtended(false);
        assertTrue(new LicenseManager().hasValidLicense());
        assertEquals(trial.getExpiryDate(), ((TrialLicense) new LicenseManager().getTrialLicense()).getExpiryDate());
    }
}
