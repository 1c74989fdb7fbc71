package t3.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Reads and writes the text of the system clipboard; call it on the UI thread.
 */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    /**
     * @return the text on the clipboard, null when it holds none
     */
    public static String getText() {
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    /**
     * @return the text on the clipboard, null when it holds none; the same as {@link #getText()}
     */
    public static String getClipboardText() {
        return getText();
    }

    /**
     * Puts the text on the clipboard.
     */
    public static void copyText(String text) {
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }
}
