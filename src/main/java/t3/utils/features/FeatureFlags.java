package t3.utils.features;

/**
 * Switches set when the program is started, as system properties:
 * {@code dataman.activityLog} (default true) records user actions in the activity log;
 * {@code dataman.restrictedMode} (default false) withholds secrets such as passwords from exports.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** @return whether user actions are recorded in the activity log */
    public static boolean isActivityLogEnabled() {
        return Boolean.parseBoolean(System.getProperty("dataman.activityLog", "true"));
    }

    /** @return whether user actions are recorded, as {@link #isActivityLogEnabled()} */
    public static boolean isLoggingEnabled() {
        return isActivityLogEnabled();
    }

    /** @return whether secrets are withheld from exports */
    public static boolean isRestrictedMode() {
        return Boolean.parseBoolean(System.getProperty("dataman.restrictedMode", "false"));
    }
}
