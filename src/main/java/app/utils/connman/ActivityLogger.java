package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;

import org.pmw.tinylog.Logger;

import t3.utils.connman.store.ConnectionStore;

/**
 * Records what the user did to the connections, one tab-separated line each, in {@code activity.log} of the
 * data folder.
 */
public final class ActivityLogger {
	public static final String FILE_NAME = "activity.log";

	private ActivityLogger() {
	}

	/**
	 * @param result whether the action was carried out
	 */
	public static synchronized void log(ZonedDateTime time, String area, String item, String action, boolean result) {
		Path file = ConnectionStore.dataFolder().resolve(FILE_NAME);
		String line = String.join("\t", time.toString(), area, item, action, String.valueOf(result)) + System.lineSeparator();
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			Logger.warn("Could not write the activity log: " + e.getMessage());
		}
	}
}
