package t3.utils;

/**
 * The kinds of content tab that {@link TabDecorator} marks.
 */
public enum TabKind {
    INDEX
}
