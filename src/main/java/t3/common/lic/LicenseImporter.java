package t3.common.lic;

import java.io.IOException;

import t3.stubs.LicenseServerStandIn;

/**
 * Registers an imported licence and its licensee with the licence server.
 */
public class LicenseImporter {

    private final LicenseServerStandIn server = new LicenseServerStandIn();

    public void register(String firstName, String lastName, String email, License license) throws IOException {
        server.register(firstName, lastName, email, license.getClass().getSimpleName());
    }
}
