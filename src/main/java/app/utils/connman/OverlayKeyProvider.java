package app.utils.connman;

/** Provides a key string for the given item. */
public interface OverlayKeyProvider {

    /**
     * Called per item; returns the overlay key for that item.
     */
    String overlayKey(Object item);
}
