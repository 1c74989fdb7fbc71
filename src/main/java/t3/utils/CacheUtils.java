package t3.utils;

import t3.common.lic.LicenseManager;

/**
 * Drops cached state so that it is read again, e.g. after a licence change.
 */
public class CacheUtils {

    private CacheUtils() {
    }

    public static void clearCache() {
        LicenseManager.clearCache();
    }
}
