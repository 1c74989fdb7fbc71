package t3.utils.analytics;

import org.pmw.tinylog.Logger;

/**
 * Stand-in for the usage-analytics service: records each event in the tinylog log only, sends nothing.
 */
public enum Analytics {
    INSTANCE;

    public void logClickOnToolbarIcon(String featureId) {
        Logger.info("analytics: toolbar icon clicked: {}", featureId);
    }

    public void logRanComparisonInDataCompareAndSync(Object comparison) {
        Logger.info("analytics: comparison run: {}", comparison);
    }

    public void logOpenedConnectionFromConnectionManagerList() {
        Logger.info("analytics: connection opened from the connection manager list");
    }
}
