package t3.common.lic.standalone;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import t3.common.lic.License;
import t3.common.lic.LicenseStatus;
import t3.common.lic.NoLicense;
import t3.utils.AppEdition;

/**
 * Reads offline licence keys: a base64 block between "---" marker lines holding the licence terms
 * (format, customer, company, editions, seats, expires, timeLimited) and the issuer's signature.
 * The issuer's verification key is not part of this build, so no signature verifies and every key
 * whose terms would otherwise hold is refused as corrupted.
 */
public class LicenseKeys {

    /** The newest key format this version reads. */
    static final int SUPPORTED_FORMAT = 2;

    private LicenseKeys() {
    }

    /**
     * Trims every line, drops blank lines and unifies line ends, so pasted keys compare equal.
     */
    public static String normalize(String key) {
        if (key == null) {
            return "";
        }
        return key.lines().map(String::trim).filter(l -> !l.isEmpty()).collect(Collectors.joining("\n"));
    }

    /**
     * Returns the licence a key holds: NoLicense for an empty key, an expired StandaloneLicense for a
     * time-limited key past its date. Throws SecurityException for a damaged or unverified key and
     * IllegalStateException for a key of a newer format.
     */
    public static License read(String key) {
        List<String> body = body(key);
        if (body.isEmpty()) {
            return new NoLicense();
        }
        Properties terms = decode(body);
        int format = format(terms);
        if (format > SUPPORTED_FORMAT) {
            throw new IllegalStateException("license key format " + format + " is not supported by this version");
        }
        try {
            List<AppEdition> editions = new ArrayList<>();
            for (String e : terms.getProperty("editions", "").split(",")) {
                if (!e.isBlank()) {
                    editions.add(AppEdition.valueOf(e.trim().toUpperCase()));
                }
            }
            boolean timeLimited = Boolean.parseBoolean(terms.getProperty("timeLimited"));
            LocalDate expires = LocalDate.parse(terms.getProperty("expires", ""));
            StandaloneLicense license = new StandaloneLicense(terms.getProperty("customer", ""),
                    terms.getProperty("company", ""), editions, Integer.parseInt(terms.getProperty("seats", "0")),
                    timeLimited, expires, LicenseStatus.EXPIRED);
            if (license.isLicenseExpired()) {
                return license;
            }
            verify(terms);
            return new StandaloneLicense(license.getCustomerName(), license.getCompanyName(), editions,
                    license.getSeatCount(), timeLimited, expires, LicenseStatus.VALID);
        } catch (IllegalArgumentException | DateTimeParseException ex) {
            throw new SecurityException("license key terms unreadable", ex);
        }
    }

    /**
     * True when the key reads as a key of a format newer than this version supports.
     */
    public static boolean isNewerFormat(String key) {
        try {
            List<String> body = body(key);
            return !body.isEmpty() && format(decode(body)) > SUPPORTED_FORMAT;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static List<String> body(String key) {
        List<String> lines = normalize(key).lines().collect(Collectors.toList());
        if (lines.isEmpty()) {
            return lines;
        }
        if (lines.size() < 2 || !lines.get(0).startsWith("---") || !lines.get(lines.size() - 1).startsWith("---")) {
            throw new SecurityException("license key markers missing");
        }
        return lines.subList(1, lines.size() - 1);
    }

    private static Properties decode(List<String> body) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(String.join("\n", body));
            Properties terms = new Properties();
            terms.load(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
            return terms;
        } catch (IllegalArgumentException | IOException ex) {
            throw new SecurityException("license key not readable", ex);
        }
    }

    private static int format(Properties terms) {
        try {
            return Integer.parseInt(terms.getProperty("format", ""));
        } catch (NumberFormatException ex) {
            throw new SecurityException("license key format missing", ex);
        }
    }

    /**
     * Checks the issuer's signature over the terms. Without the issuer's verification key no
     * signature can be checked, so the key is refused.
     */
    private static void verify(Properties terms) {
        throw new SecurityException(terms.containsKey("signature")
                ? "license key signature cannot be verified" : "license key is not signed");
    }
}
