package t3.common.lic;

import java.io.IOException;

import t3.stubs.LicenseServerStandIn;
import t3.utils.prefs.PreferenceStore;

/**
 * Keeps the licensee of an imported licence as the contact in the preferences and registers the
 * licence with the licence server.
 */
public class LicenseImporter {

    private final LicenseServerStandIn server = new LicenseServerStandIn();

    public void register(String firstName, String lastName, String email, License license) throws IOException {
        PreferenceStore prefs = PreferenceStore.instance();
        prefs.setContactName(firstName);
        prefs.setContactLastName(lastName);
        prefs.setContactEmail(email);
        prefs.save();
        server.register(firstName, lastName, email, license.getClass().getSimpleName());
    }
}
