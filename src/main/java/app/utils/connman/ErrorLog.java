/*
 * Collects the messages of one operation and sends them to tinylog: failing or exception-bearing
 * reports go to the error log, plain messages to debug, and complete() logs whether any report
 * marked a failure.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Keeps the messages and failures reported during one operation and writes them to the log.
 */
class ErrorLog implements ErrorReporter {
	private final List<String> messages = new ArrayList<>();
	private boolean failed;

	@Override
	public String getTitle() {
		return "Connection";
	}

	@Override
	public synchronized void report(String message, boolean failureOutcome, Throwable exception, boolean shouldLog) {
		messages.add(message);
		// Sticky: once one report fails, later successful reports do not clear the flag.
		failed |= failureOutcome;
		if (shouldLog || exception != null) {
			Logger.error(exception, message);
		}
	}

	@Override
	public synchronized void reportMessage(String message) {
		messages.add(message);
		Logger.debug(message);
	}

	@Override
	public synchronized void complete() {
		Logger.debug("{0} finished {1}", getTitle(), failed ? "with failures" : "");
	}
}
