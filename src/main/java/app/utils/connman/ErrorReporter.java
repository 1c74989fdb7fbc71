package app.utils.connman;

/**
 * Receives reports of errors and messages that occur while connecting.
 */
public interface ErrorReporter {
	/**
	 * Reports under this reporter's title and returns this reporter.
	 */
	default ErrorReporter reportWith(final boolean failureOutcome,
									 			final Throwable t,
									 			final boolean shouldLog) {
		// All shortcut methods below end here, with getTitle() passed as the message.
		report(getTitle(), failureOutcome, t, shouldLog);
		return this;
	}
	
	/**
	 * Reports without asserting failure outcome.
	 */
	default ErrorReporter reportPlain() {
		return reportWith(false, null, false);
	}
	
	/**
	 * Reports the throwable without asserting failure outcome.
	 */
	default ErrorReporter reportException(final Throwable t) {
		return reportWith(false, t, false);
	}
	
	/**
	 * Reports asserting failure outcome.
	 */
	default ErrorReporter reportFailure() {
		return reportWith(true, null, false);
	}
	
	/**
	 * Reports with the given outcome and throwable, asking for it to be logged.
	 */
	default ErrorReporter reportIf(final boolean failureOutcome,
								final Throwable t) {
		// This is the only shortcut that asks for the report to be logged.
		return reportWith(failureOutcome, t, true);
	}
	
	/**
	 * @return the title used in reports
	 */
	String getTitle();
	
	default boolean isQuiet() {
		return false;
	}

    /**
     * Displays a message to the user with or without a stack trace (if exception != null)
     * 
     * @param message message to display
     * @param failureOutcome true if the outcome is a failure
     * @param exception optional exception to display
     * @param shouldLog whether the report should be logged
     */
    void report(final String message, final boolean failureOutcome, final Throwable exception, final boolean shouldLog);

    /**
     * Reports a message with an exception, without asserting failure outcome.
     * 
     * @param message message to display
     * @param exception exception to report
     * @param shouldLog should we write this to the log file?
     */
    default void report(final String message, final Throwable exception, final boolean shouldLog) {
        report(message, false, exception, shouldLog);
    }
    
    /**
     * Reports a message without an exception.
     * 
     * @param message message to display
     * @param failureOutcome true if the outcome is a failure
     * @param shouldLog whether it should be logged
     */
    default void reportWarning(final String message, final boolean failureOutcome, final boolean shouldLog) {
        report(message, failureOutcome, null, shouldLog);
    }
    
    void reportMessage(final String message);

    /**
     * Displays an error to the user
     *
     * @param error error message to display to the user
     */
    default void reportError(final String error) {    	
    	// The failure is reported under the title first, and the message is shown after it.
    	reportFailure();
        reportMessage(error);
    }

    /**
     * Displays the message, reports a failure and completes
     *
     * @param error error message to display to the user
     */
    default void reportFatal(final String error) {
        // Reverse order to reportError: the message goes first, then the failure, then complete.
        reportMessage(error);        
        reportFailure();
        complete();
    }


	/**
	 * Signals that reporting for this operation is finished; reportFatal calls it last.
	 */
	void complete();
}
