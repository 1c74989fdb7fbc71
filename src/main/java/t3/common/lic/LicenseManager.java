package t3.common.lic;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.common.account.AccountService;
import t3.common.account.AccountSession;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.standalone.LicenseKeys;
import t3.common.lic.trial.TrialLicense;

/**
 * Holds the licences of this installation in the data folder (system property dataman.home, default
 * ~/.dataman): the trial, which starts on the first run for a fixed period, a saved standalone key, and
 * the account licence reported by the account service. The trial's "extended" flag is the one the
 * licence dialog sets to switch the trial off (Disable sets it, Enable and sign-out clear it).
 */
public class LicenseManager {

    /** Length of the trial in days. */
    public static final int TRIAL_DAYS = 30;

    private static final String STATE_FILE = "license.properties";
    private static final String KEY_FILE = "license.key";

    /** The state file as last read or written, and the folder it came from; dropped by clearCache. */
    private static Properties cached;
    private static Path cachedFolder;

    public LicenseManager() {
        synchronized (LicenseManager.class) {
            Properties state = state();
            if (state.getProperty("trial.start") == null) {
                LocalDate today = LocalDate.now();
                state.setProperty("trial.start", today.toString());
                state.setProperty("trial.expiry", today.plusDays(TRIAL_DAYS).toString());
                store(state);
            }
        }
    }

    /**
     * The data folder: system property dataman.home, default ~/.dataman.
     */
    public static Path dataFolder() {
        return Paths.get(System.getProperty("dataman.home", Paths.get(System.getProperty("user.home"), ".dataman").toString()));
    }

    /**
     * Drops the cached licence state, so the next call reads the data folder again.
     */
    public static synchronized void clearCache() {
        cached = null;
    }

    private static synchronized Properties state() {
        if (cached == null || !dataFolder().equals(cachedFolder)) {
            cachedFolder = dataFolder();
            cached = new Properties();
            Path file = dataFolder().resolve(STATE_FILE);
            if (Files.exists(file)) {
                try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    cached.load(in);
                } catch (IOException | IllegalArgumentException ex) {
                    Logger.warn(ex, "license state not readable: " + file);
                    cached.setProperty("trial.start", ""); // a damaged record gives no trial, and no new one
                }
            }
        }
        return cached;
    }

    private static synchronized void store(Properties state) {
        try {
            Files.createDirectories(dataFolder());
            try (Writer out = Files.newBufferedWriter(dataFolder().resolve(STATE_FILE), StandardCharsets.UTF_8)) {
                state.store(out, "license state");
            }
        } catch (IOException ex) {
            Logger.error(ex, "license state not saved");
        }
    }

    /**
     * Set by an administrator in the state file; such a licence cannot be replaced by the user.
     */
    public boolean isManagedByOrganization() {
        return Boolean.parseBoolean(state().getProperty("managedByOrganization"));
    }

    /**
     * The saved standalone key's licence, else the signed-in account's licence, else NoLicense.
     */
    public License getPrimaryLicense() {
        Path keyFile = dataFolder().resolve(KEY_FILE);
        if (Files.exists(keyFile)) {
            try {
                return findLicense(Files.readString(keyFile, StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ex) {
                Logger.warn(ex, "saved license key not usable");
            }
        }
        AccountSession session = new AccountService().getSession();
        AccountLicense accountLicense = session == null ? null : session.getLicense();
        return accountLicense != null ? accountLicense : new NoLicense();
    }

    /**
     * The trial, or NoLicense when its record is unreadable.
     */
    public License getTrialLicense() {
        Properties state = state();
        try {
            return new TrialLicense(LocalDate.parse(state.getProperty("trial.start", "")),
                    LocalDate.parse(state.getProperty("trial.expiry", "")), TRIAL_DAYS, isTrialExtended());
        } catch (DateTimeParseException ex) {
            return new NoLicense();
        }
    }

    /**
     * The licence the program runs under: the primary if valid, else the trial if valid, else the
     * (invalid) primary.
     */
    public License getActiveLicense() {
        License primary = getPrimaryLicense();
        if (primary.getStatus().isValid()) {
            return primary;
        }
        License trial = getTrialLicense();
        return trial.getStatus().isValid() ? trial : primary;
    }

    public boolean hasValidLicense() {
        return getActiveLicense().getStatus().isValid();
    }

    /**
     * Whether the user may switch the trial off; not for licences managed by an organisation.
     */
    public boolean isExtensionAllowed() {
        return !isManagedByOrganization();
    }

    public boolean hasAccountLicense() {
        return getPrimaryLicense() instanceof AccountLicense;
    }

    public boolean isTrialExtended() {
        return Boolean.parseBoolean(state().getProperty("trial.extended"));
    }

    public void setTrialExtended(boolean extended) {
        synchronized (LicenseManager.class) {
            Properties state = state();
            state.setProperty("trial.extended", Boolean.toString(extended));
            store(state);
        }
    }

    /**
     * A trial that has not been extended yet may ask the licence server for an extension.
     */
    public boolean canExtendTrial() {
        License trial = getTrialLicense();
        return trial instanceof TrialLicense && !((TrialLicense) trial).isExtended();
    }

    /**
     * Reads a key: see LicenseKeys; throws SecurityException for a corrupted key.
     */
    public License findLicense(String key) {
        return LicenseKeys.read(key);
    }

    public boolean isKeyForNewerVersion(String key) {
        return LicenseKeys.isNewerFormat(key);
    }

    public void saveKey(String key) throws IOException {
        Files.createDirectories(dataFolder());
        Files.writeString(dataFolder().resolve(KEY_FILE), key, StandardCharsets.UTF_8);
    }

    public void clearLicenses() {
        try {
            Files.deleteIfExists(dataFolder().resolve(KEY_FILE));
        } catch (IOException ex) {
            Logger.error(ex, "license key not deleted");
        }
    }
}
