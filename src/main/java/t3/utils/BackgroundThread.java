package t3.utils;

/**
 * A named daemon thread for work off the UI thread; it logs what it throws instead of stopping the program.
 */
public class BackgroundThread extends Thread {

    public BackgroundThread(Runnable task, String name) {
        super(task, name);
        setDaemon(true);
        setUncaughtExceptionHandler((thread, error) -> org.pmw.tinylog.Logger.error(error, "Failure in " + thread.getName()));
    }
}
