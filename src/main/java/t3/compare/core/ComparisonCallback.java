package t3.compare.core;

import java.time.Instant;

import app.utils.connman.ConnectionInfo;

/**
 * Receives the comparisons of a compare run and shows them in the application window.
 */
public abstract class ComparisonCallback {

    /** Opens the result tabs of a run, shown at once. */
    public abstract void handleComparisons(ConnectionInfo sourceConnection, ConnectionInfo targetConnection,
            ComparisonResult comparisonResult);

    /** Refreshes the window after a comparison. */
    public abstract void refreshWindow();

    /** Opens one result tab per comparison, named with the prefix and date when the prefix is not empty. */
    public abstract void openComparisonTabs(ConnectionInfo sourceConnection, ConnectionInfo targetConnection,
            ComparisonResult comparisonResult, boolean show, String resultNamePrefix, Instant date);
}
