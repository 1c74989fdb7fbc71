package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.program.Program;

/**
 * Commands that hand a job to the operating system.
 */
public final class Commands
{
    private Commands() {
    }

    /**
     * Opens the folder that holds the file (or the folder itself) in the system file manager. The
     * command throws when the folder is missing or cannot be opened. Run it on the UI thread.
     */
    public static Runnable revealFile(final File file) {
        return () -> {
            final File abs = file.getAbsoluteFile();
            final File folder = abs.isDirectory() ? abs : abs.getParentFile();
            if (folder == null || !folder.isDirectory()) {
                throw new IllegalStateException("Folder not found: " + (folder != null ? folder : abs));
            }
            if (!Program.launch(folder.getPath())) {
                throw new IllegalStateException("Cannot open folder " + folder);
            }
        };
    }
}
