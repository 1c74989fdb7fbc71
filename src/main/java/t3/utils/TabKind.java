package t3.utils;

/**
 * The kinds of content tab that {@link TabDecorator} marks.
 */
public enum TabKind {
    INDEX("Index");

    private final String label;

    TabKind(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
